/*
 * Checks the home screen reduced to a single HaveFunFragment page. It is reached either with
 * Backend.regionFlag off or with the teenager-mode preference set, and in both cases the setting
 * is made before start(). Both tests run the same checks: one page of five albums, load more
 * already at End, and a tap on the first item starting PlayActivity.
 */
package com.example.sadas.discovery

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.R
import com.example.sadas.brvah.provider.TemplateMediaStaggered
import com.example.sadas.ui.have_fun.HaveFunFragment
import com.example.sadas.utils.putSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend

/** Job 9: reduced home (teenager mode or the module off): one waterfall page with refresh and load more. */
class HaveFunTest : DiscoveryTest() {

    private fun checkReducedHome() {
        // A reduced home has exactly one page in the pager.
        assertEquals(1, homePager.adapter!!.count)
        val fragment = homePage(0) as HaveFunFragment
        val data = adapterOf(fragment.requireView(), R.id.rvHaveFunList).data
        waitUntil { data.isNotEmpty() }
        // tag 5 holds five albums: one page, and paging ends at once
        assertEquals(listOf("101", "103", "106", "110", "112"), data.map { (it as TemplateMediaStaggered).media.id }.sorted())
        assertEquals(LoadMoreStatus.End, fragment.mViewModel.loadMoreStatus.value)

        fragment.requireView().findViewById<RecyclerView>(R.id.rvHaveFunList).findViewHolderForAdapterPosition(0)!!
            .itemView.performClick()
        host.settle()
        assertTrue(host.log.toString(), started("PlayActivity"))
    }

    @Test
    fun moduleOffShowsTheWaterfall() {
        // Must be set before start() so the app sees it during launch.
        Backend.regionFlag = false
        start()
        checkReducedHome()
    }

    @Test
    fun teenagerModeShowsTheWaterfall() {
        putSpValue("teenagers_model_is_open", true)
        start()
        checkReducedHome()
    }
}
