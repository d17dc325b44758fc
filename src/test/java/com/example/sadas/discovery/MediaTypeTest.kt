/*
 * Opens MediaTypeActivity on a given category and checks its category list, its status tabs and
 * the paged album list in MediaListInMediaTypeFragment. activity, listFragment and items are
 * getters read fresh on each use, so items always reflects the adapter's current data. The test
 * moves from category "2" through the finished and all tabs, then to the all-content category with
 * its two pages, then to the updating tab. It ends by opening an album's detail screen.
 */
package com.example.sadas.discovery

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.R
import com.example.sadas.brvah.decoration.StaggeredItemAverageSpaceDecoration
import com.example.sadas.brvah.provider.TemplateMediaStaggered
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.ui.media_type.MediaListInMediaTypeFragment
import com.example.sadas.ui.media_type.MediaTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 10: category browser: categories, status tabs (all, updating, finished) and the paged list. */
class MediaTypeTest : DiscoveryTest() {

    private val activity get() = host.top as MediaTypeActivity
    private val listFragment get() = activity.supportFragmentManager.findFragmentByTag("MediaListInMediaTypeFragment") as MediaListInMediaTypeFragment
    private val items get() = adapterOf(listFragment.requireView(), R.id.rvMediaList).data.map { (it as TemplateMediaStaggered).media.id }

    fun open(typeId: String) {
        start()
        MediaTypeActivity.startActivity(main, typeId, "test", null)
        // Waits for both the new activity and its first page, because the list loads after the
        // screen is shown.
        waitUntil { host.top is MediaTypeActivity && items.isNotEmpty() }
    }

    @Test
    fun categoriesAndStatusTabsFilterThePagedList() {
        open("2")
        val types = adapterOf(activity.window.decorView, R.id.rvMediaTypeList).data.map { it as MediaTypeInfo }
        // Unlike the discover grid, this category list has no "-2" short-drama entry.
        assertEquals(listOf("-1", "1", "2", "3", "4", "5", "6"), types.map { it.id })
        // Exactly one category is selected: the one passed to open.
        assertEquals(listOf("2"), types.filter { it.isSelected }.map { it.id })
        assertEquals(listOf("102", "108"), items.sorted())
        assertTrue(activity.findViewById<TextView>(R.id.tvAll).isSelected)

        host.command("tap tvFinished")
        // Category "2" has no finished albums, so the list becomes empty.
        waitUntil { items.isEmpty() }
        assertTrue(activity.findViewById<TextView>(R.id.tvFinished).isSelected)
        host.command("tap tvAll")
        waitUntil { items.size == 2 }

        // the first category is "all content": twelve albums on two pages
        activity.findViewById<RecyclerView>(R.id.rvMediaTypeList).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { items.size == 10 }
        assertEquals(LoadMoreStatus.Complete, listFragment.mViewModel.loadMoreStatus.value)
        // loadMoreToLoading starts the next page the way reaching the end of the list would.
        adapterOf(listFragment.requireView(), R.id.rvMediaList).loadMoreModule.loadMoreToLoading()
        waitUntil { items.size == 12 }
        assertEquals(LoadMoreStatus.End, listFragment.mViewModel.loadMoreStatus.value)

        host.command("tap tvInUpdate")
        // Six of the twelve albums are still updating.
        waitUntil { items.size == 6 }
        assertEquals(listOf("102", "104", "106", "108", "110", "112"), items.sorted())
        // switching categories and tabs keeps one spacing decoration on the list
        val list = listFragment.requireView().findViewById<RecyclerView>(R.id.rvMediaList)
        // Counted because adding the decoration again on each switch would stack the item spacing.
        assertEquals(1, (0 until list.itemDecorationCount).count { list.getItemDecorationAt(it) is StaggeredItemAverageSpaceDecoration })

        listFragment.requireView().findViewById<RecyclerView>(R.id.rvMediaList).findViewHolderForAdapterPosition(0)!!
            .itemView.performClick()
        host.settle()
        // An item in this list opens the album detail screen, not the player.
        assertTrue(host.log.toString(), started("AudioBookDetailActivity"))
    }
}
