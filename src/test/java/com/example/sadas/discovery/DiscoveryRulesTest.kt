/*
 * Calls the discovery view models directly and polls their LiveData with waitUntil instead of
 * driving their screens. The media list must page as ten items, then two more, then End, and a
 * repeated call must not reopen paging. refreshStatus must return to false after an empty load and
 * after a failed load, and the failed load must keep what was shown. A daily share like changes
 * the item and its count only after the server accepts it, and each accepted change is announced
 * on LiveEventBus. The last test walks the guide overlay from its customer service step to its
 * discover step and then closes it.
 */
package com.example.sadas.discovery

import android.net.Uri
import android.view.View
import com.example.sadas.BuildConfig
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.R
import com.example.sadas.brvah.provider.TemplateMediaStaggered
import com.example.sadas.entity.DailyShareItemInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.ui.daily_share.DailyShareViewModel
import com.example.sadas.ui.have_fun.HaveFunViewModel
import com.example.sadas.ui.media_type.MediaListInMediaTypeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stubs.backend.Backend

/** The rules the discovery jobs rest on: paging and its end, refresh, like toggling with its count. */
class DiscoveryRulesTest : DiscoveryTest() {

    @Test
    fun pagingEndsAfterTheLastPageAndPositionsRunOn() {
        start()
        val vm = MediaListInMediaTypeViewModel()
        // Type "-1" with status 0 has twelve albums, so the first page holds ten and paging stays
        // Complete.
        vm.fetchMediaListFirstPageData("-1", 0, false)
        waitUntil { vm.loadContentStatus.value == LoadContentStatus.SUCCESS }
        assertEquals(10, vm.mediaListFirstPageData.value!!.size)
        assertEquals(LoadMoreStatus.Complete, vm.loadMoreStatus.value)

        vm.fetchMediaListMorePageDataList("-1", 0)
        waitUntil { vm.mediaListMorePageData.value != null }
        // Positions continue from the first page, so the two extra items are 10 and 11 rather than
        // 0 and 1.
        assertEquals(listOf(10, 11), vm.mediaListMorePageData.value!!.map { (it as TemplateMediaStaggered).position })
        assertEquals(LoadMoreStatus.End, vm.loadMoreStatus.value)

        // asked once more, nothing is added and paging stays ended
        vm.loadMoreStatus.value = LoadMoreStatus.Loading
        vm.fetchMediaListMorePageDataList("-1", 0)
        waitUntil { vm.loadMoreStatus.value == LoadMoreStatus.End }
        // The more-page data still holds the two items of the last page.
        assertEquals(2, vm.mediaListMorePageData.value!!.size)

        // a status filter with a single page ends at once
        vm.fetchMediaListFirstPageData("-1", 2, false)
        waitUntil { vm.mediaListFirstPageData.value!!.size == 6 }
        assertEquals(LoadMoreStatus.End, vm.loadMoreStatus.value)
    }

    @Test
    fun refreshEndsAlsoOnAnEmptyFirstPage() {
        start()
        val list = MediaListInMediaTypeViewModel()
        list.fetchMediaListFirstPageData("2", 2, true)
        // refreshStatus turns true at once, before the request answers.
        assertEquals(true, list.refreshStatus.value)
        waitUntil { list.refreshStatus.value == false }
        // Type "2" has no albums with status 2, so the content status is EMPTY and the refresh
        // still ends.
        assertEquals(LoadContentStatus.EMPTY, list.loadContentStatus.value)

        val haveFun = HaveFunViewModel()
        haveFun.fetchHaveFunFirstPageData(true)
        waitUntil { haveFun.refreshStatus.value == false }
        assertEquals(5, haveFun.haveFunFirstPageData.value!!.size)

        // a failed refresh ends too, and keeps what was shown
        Backend.stop()
        haveFun.fetchHaveFunFirstPageData(true)
        waitUntil { haveFun.refreshStatus.value == false }
        assertEquals(5, haveFun.haveFunFirstPageData.value!!.size)
        // Restarted on the port of the configured API base URL so later requests reach it again.
        Backend.start(Uri.parse(BuildConfig.API_BASE_URL).port)
    }

    @Test
    fun likeTogglesTheItemAndItsCountOnlyWhenTheServerTakesIt() {
        start()
        val vm = DailyShareViewModel()
        vm.fetchDailyShareList()
        waitUntil { vm.dailyShareItemInfoList.value != null }
        val item: DailyShareItemInfo = vm.dailyShareItemInfoList.value!!.first()
        assertEquals(15, item.likeCount)

        // a guest's like is refused (401): the item stays as it was
        vm.fetchLikeOrDislikeDailyShare(item)
        // settle is enough here, as nothing is expected to change; the checks confirm the refused
        // like left the item alone.
        host.settle()
        assertFalse(item.liked)
        assertEquals(15, item.likeCount)

        val me = login()
        val posted = ArrayList<String>()
        // observeForever needs no lifecycle owner; each event carries the item id, which is
        // recorded with its kind.
        LiveEventBus.get("daily_share_like_success", String::class.java).observeForever { posted += "like $it" }
        LiveEventBus.get("daily_share_dislike_success", String::class.java).observeForever { posted += "dislike $it" }
        vm.fetchLikeOrDislikeDailyShare(item)
        waitUntil { item.liked }
        assertEquals(16, item.likeCount)
        vm.fetchLikeOrDislikeDailyShare(item)
        waitUntil { !item.liked }
        assertEquals(15, item.likeCount)
        // Each accepted toggle posted exactly one event, first a like and then a dislike.
        assertEquals(listOf("like 401", "dislike 401"), posted)
        assertFalse(Backend.likes["share:401"]!!.contains(me))
    }

    @Test
    fun recommendFeedPointsTheDiscoverGuideAtItsShortcut() {
        start()
        // Dismissing the first guide step must bring up the discover step; tapping that step hides
        // the whole guide container.
        host.command("tap clCustomerServiceGuide")
        waitUntil { main.findViewById<View>(R.id.clDiscoverGuide).visibility == View.VISIBLE }
        host.command("tap clDiscoverGuide")
        assertEquals(View.GONE, main.findViewById<View>(R.id.clGuideContainer).visibility)
    }
}
