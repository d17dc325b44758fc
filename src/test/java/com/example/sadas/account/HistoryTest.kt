package com.example.sadas.account

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.sadas.R
import com.example.sadas.api.RetrofitClient
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.store.clearLoginStore
import com.example.sadas.ui.history.HistoryFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 30: history, collected and bought lists. */
class HistoryTest : AccountTest() {

    private fun historyFragments(): List<HistoryFragment> {
        fun all(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { all(it.childFragmentManager.fragments) }
        return all(main.supportFragmentManager.fragments).filterIsInstance<HistoryFragment>()
    }

    private fun page(type: Int) = historyFragments().first { it.arguments?.getInt("history_type_key") == type }

    private fun list(type: Int): BaseQuickAdapter<*, *> =
        page(type).requireView().findViewById<RecyclerView>(R.id.rvHistoryList).adapter as BaseQuickAdapter<*, *>

    private fun status(type: Int) = page(type).mViewModel.loadContentStatus.value

    /** the page's first item, or its state page's [id], is on the user's screen */
    private fun shows(type: Int, id: Int = 0): Boolean = page(type).requireView().let { v ->
        (if (id == 0) v.findViewById<RecyclerView>(R.id.rvHistoryList).findViewHolderForAdapterPosition(0)?.itemView else v.findViewById(id))
    }?.let(host::seen) == true

    @Test
    fun job30HistoryCollectedAndBoughtLists() {
        startApp()
        login()
        runBlocking {
            RetrofitClient.API_SERVICE.collectMedia("101").apiData()
            RetrofitClient.API_SERVICE.collectMedia("102").apiData()
            RetrofitClient.API_SERVICE.uploadUserPlayHistory("103", "103001", 10).apiData()
        }
        tap("llDiscoverTabContainer")
        // the history page shows first; each page loads when it is shown
        waitUntil { historyFragments().size >= 3 && list(2).data.size == 1 && shows(2) }
        host.command("swipe vpDiscoverContent right")
        waitUntil { list(1).data.size == 2 && shows(1) }
        // nothing bought: the empty state leads home
        host.command("swipe vpDiscoverContent right")
        waitUntil { status(4) == LoadContentStatus.EMPTY_NEED_GOTO_HOME && shows(4, R.id.tvGotoHome) }
        host.command("swipe vpDiscoverContent left")

        // the lists belong to the user: logging out shows the login state, logging in loads them once more
        clearLoginStore()
        waitUntil { status(1) == LoadContentStatus.NOT_LOGIN }
        login()
        waitUntil { status(1) == LoadContentStatus.SUCCESS && list(1).data.size == 2 }
        assertEquals(2, list(1).data.size)
    }
}
