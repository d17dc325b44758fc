/*
 * Drives the recommend feed on the RecommendFragment that homePage(3) returns. It checks the order
 * and kind of the template items, pages the waterfall once with load more, refreshes, then taps a
 * waterfall card and the first shortcut. The three properties are getters, so each read looks up
 * the fragment, the list and the adapter data afresh and sees the list as it stands after load
 * more or refresh. The steps depend on their order: load more follows the first page, and refresh
 * restores the ten first-page cards before the taps pick a card by index.
 */
package com.example.sadas.discovery

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.R
import com.example.sadas.brvah.provider.TemplateAlbumRecommend
import com.example.sadas.brvah.provider.TemplateMediaBanner
import com.example.sadas.brvah.provider.TemplateMediaStaggered
import com.example.sadas.brvah.provider.TemplateMediaTurn
import com.example.sadas.brvah.provider.TemplateMediaType
import com.example.sadas.brvah.provider.TemplateShortVideoSlideRecommend
import com.example.sadas.brvah.provider.TemplateTopRankList
import com.example.sadas.ui.recommend.RecommendFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 7: recommend feed: templates, shortcuts, rank boards, waterfall with load more, refresh, taps. */
class RecommendTest : DiscoveryTest() {

    private val fragment get() = homePage(3) as RecommendFragment
    private val list get() = fragment.requireView().findViewById<RecyclerView>(R.id.rvRecommendList)
    /**
     * Read fresh on every use, so the checks after load more and refresh see the adapter's current
     * list, not a copy taken at start.
     */
    private val data get() = adapterOf(fragment.requireView(), R.id.rvRecommendList).data

    @Test
    fun feedShowsTemplatesPagesTheWaterfallAndOpensScreens() {
        start()
        waitUntil { data.isNotEmpty() }
        // banner first, the shortcut row right after it, rank boards after the short-video slide
        assertTrue(data[0] is TemplateMediaBanner)
        assertTrue(data[1] is TemplateMediaType)
        val shortcuts = (data[1] as TemplateMediaType).typeList.map { it.id }
        assertEquals(listOf("-10021", "-10023"), shortcuts.take(2))
        assertTrue(data.any { it is TemplateMediaTurn } && data.any { it is TemplateAlbumRecommend })
        val slide = data.indexOfFirst { it is TemplateShortVideoSlideRecommend }
        // The rank board must sit directly after the short-video slide; with no slide,
        // indexOfFirst gives -1 and this reads data[0], the banner, so the check fails.
        assertTrue(data[slide + 1] is TemplateTopRankList)
        assertEquals(3, (data[slide + 1] as TemplateTopRankList).topRankList.size)
        assertEquals(10, data.count { it is TemplateMediaStaggered })

        // the waterfall's second page (12 albums: 10 + 2) comes with load more, then it ends
        adapterOf(fragment.requireView(), R.id.rvRecommendList).loadMoreModule.loadMoreToLoading()
        // Load more adds two cards to the first page's ten, which makes twelve.
        waitUntil { data.count { it is TemplateMediaStaggered } == 12 }
        assertEquals(LoadMoreStatus.End, fragment.mViewModel.loadMoreStatus.value)
        // Dropping the first ten leaves the two new cards, whose positions must continue the count
        // at 10 and 11.
        assertEquals(listOf(10, 11), data.filterIsInstance<TemplateMediaStaggered>().drop(10).map { it.position })

        // pull to refresh reloads the feed from the first page
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srlRecommendRefreshLayout).autoRefresh()
        // Both conditions must hold: the waterfall is back to ten cards and the refresh flag is
        // cleared, so the taps below do not run against a reload still in progress.
        waitUntil { data.count { it is TemplateMediaStaggered } == 10 && fragment.mViewModel.refreshStatus.value == false }

        // a waterfall card opens the player, the discover shortcut the discover tab
        val firstCard = data.indexOfFirst { it is TemplateMediaStaggered }
        // A view holder exists only for a laid-out position, so the list is scrolled and settled
        // before the lookup; otherwise findViewHolderForAdapterPosition returns null and the !!
        // fails.
        list.scrollToPosition(firstCard)
        host.settle()
        list.findViewHolderForAdapterPosition(firstCard)!!.itemView.performClick()
        host.settle()
        assertTrue(host.log.toString(), started("PlayActivity"))
        host.command("back")
        list.scrollToPosition(0)
        host.settle()
        // Item 1 is the shortcut row, and its first inner item is the discover shortcut, whose tap
        // must turn the home pager to item 0.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rvMediaTypeList)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.settle()
        assertEquals(0, homePager.currentItem)
    }
}
