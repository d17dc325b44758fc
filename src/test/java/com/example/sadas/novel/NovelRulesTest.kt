/*
 * Checks the novel reader's rules without the home screen. It covers how getNovelContentPage
 * splits a chapter into pages, which chapters novelIsLock and isShowAdvAward treat as locked or
 * rewardable, and how NovelDaoViewModel caches a chapter list in Room by update time. paginate
 * feeds one chapter into the paging code and catches the result posted on the
 * read_novel_data_paging bus, and lines measures text with the same paint at a fixed width so page
 * sizes can be checked. Native graphics mode lets StaticLayout measure real text.
 */
package com.example.sadas.novel

import android.app.Activity
import android.text.StaticLayout
import android.view.View
import com.example.sadas.a_novel.entity.BookContentEntity
import com.example.sadas.a_novel.entity.NovelContentPage
import com.example.sadas.a_novel.entity.NovelDetailEntity
import com.example.sadas.a_novel.firstPageLines
import com.example.sadas.a_novel.getNovelContentPage
import com.example.sadas.a_novel.isNeedInitNovelTextPaint
import com.example.sadas.a_novel.novelTextPaint
import com.example.sadas.a_novel.pageLines
import com.example.sadas.a_novel.entity.NovelPagingInfo
import com.example.sadas.a_novel.viewmodel.NovelDaoViewModel
import com.example.sadas.AppTestBase
import com.example.sadas.ext.getScreenWidth
import com.example.sadas.ext.isShowAdvAward
import com.example.sadas.ext.novelIsLock
import com.example.sadas.room.SadaDatabase
import com.example.sadas.store.reportId
import com.example.sadas.utils.dpToPx
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Rules: pagination of a chapter, chapter locks, the chapter list cached in Room. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NovelRulesTest : AppTestBase() {

    /**
     * The observer is registered before the call so the posted result is not missed, and removed
     * afterwards. The !! fails the test if nothing arrived. With ad true a fresh View is passed as
     * the chapter's ad view; with false, null is passed.
     */
    private fun paginate(activity: Activity, text: String, viewMode: Int = 0, isBuy: Boolean = false, ad: Boolean = true): List<NovelContentPage> {
        var got: NovelPagingInfo? = null
        val observer = androidx.lifecycle.Observer<NovelPagingInfo> { got = it }
        LiveEventBus.get("read_novel_data_paging", NovelPagingInfo::class.java).observeForever(observer)
        // Set before every call, so no run depends on what an earlier pagination left in this
        // flag.
        isNeedInitNovelTextPaint = true
        activity.getNovelContentPage(
            BookContentEntity(isBuy, "c1", "第1章", "第1章", text, 1, if (ad) View(activity) else null, viewMode = viewMode), 1
        )
        // Runs the pending main-thread tasks, which delivers the bus event to the observer before
        // it is removed.
        ShadowLooper.idleMainLooper()
        LiveEventBus.get("read_novel_data_paging", NovelPagingInfo::class.java).removeObserver(observer)
        // the pager holds a chapter's pages last page first: reading order is the reverse
        return got!!.data.reversed()
    }

    private fun lines(activity: Activity, s: String): Int {
        // Wraps at the screen width less 32 dp, using the reader's novelTextPaint, and counts the
        // resulting lines.
        val width = (activity.getScreenWidth() - dpToPx(32f)).toInt()
        return StaticLayout.Builder.obtain(s, 0, s.length, novelTextPaint, width).build().lineCount
    }

    @Test
    fun pagesHoldTheWholeChapterOnceInOrderWithTheAdPageLast() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Sixty long paragraphs joined by line breaks make a chapter that needs more than two text
        // pages.
        val text = (1..60).joinToString("\n") { "第${it}段：由四川过湖南去，靠东有一条官路，这官路将近湘西边境到了一个地方名为茶峒的小山城。" }
        val pages = paginate(activity, text)
        val textPages = pages.filter { it.pageContent.isNotEmpty() }
        assertTrue(textPages.size > 2)
        // The page contents joined back together must equal the text exactly, so no character is
        // dropped or repeated at a page break.
        assertEquals(text, textPages.joinToString("") { it.pageContent })
        assertTrue(pages.first().isFirstPage)
        // no page holds more lines than fit on it (a closing line break adds no line), and none but a last ad page is empty
        textPages.forEachIndexed { i, p ->
            assertTrue("page $i", lines(activity, p.pageContent.removeSuffix("\n")) <= if (i == 0) firstPageLines else pageLines)
        }
        assertTrue(pages.dropLast(1).none { it.pageContent.isEmpty() })
        // With an ad view passed in, the last page is the end page and carries the ad, and no
        // earlier page does.
        assertTrue(pages.last().isEnd && pages.last().ttFeedAdView != null)
        assertTrue(pages.dropLast(1).none { it.isEnd || it.ttFeedAdView != null })
    }

    @Test
    fun shortChapterOpensOnItsTextNotOnTheAdPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A two-line chapter fits on one page, which comes first, ahead of the ad page.
        val pages = paginate(activity, "第1章\n短短一段。")
        assertEquals("第1章\n短短一段。", pages.first().pageContent)
        assertTrue(pages.last().ttFeedAdView != null && pages.last().isEnd)
        // Without an ad view a short chapter is a single page.
        assertEquals(1, paginate(activity, "一段。", ad = false).size)
    }

    @Test
    fun lockedChapterIsOneEmptyPageAndLocksFollowViewModeAndBought() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // viewMode 1 and not bought: the chapter becomes one page with no text and no ad, whatever
        // text was given.
        val locked = paginate(activity, "第3章\n只给第一段。", viewMode = 1, isBuy = false)
        assertEquals(1, locked.size)
        assertEquals("", locked[0].pageContent)
        assertNull(locked[0].ttFeedAdView)
        // novelIsLock(viewMode, isBuy) is true for viewMode 1 or 2 when not bought and false for
        // viewMode 0 or when bought; the reward ad is offered only for viewMode 1 not bought.
        assertTrue(novelIsLock(1, false) && novelIsLock(2, false))
        assertFalse(novelIsLock(0, false) || novelIsLock(1, true) || novelIsLock(2, true))
        assertTrue(isShowAdvAward(1, false))
        assertFalse(isShowAdvAward(2, false) || isShowAdvAward(1, true))
    }

    @Test
    fun chapterListIsCachedInRoomAndReusedWhileCurrent() = runBlocking {
        val detail = NovelDetailEntity("", false, "303", "n", "n", "", 0, "0", "", listOf(), "", 3, 1724630400003L)
        val vm = NovelDaoViewModel()
        var first: List<com.example.sadas.a_novel.dao.ChapterInfoEntity> = emptyList()
        // The first call finds no cached list, and the callback receives an entry with id 0 at
        // index 0 followed by three chapters at indexes 1 to 3.
        vm.insertOrUpdateChapters(3, detail, "303", 1724630400003L) { first = it }
        assertEquals(listOf("0", "303001", "303002", "303003"), first.map { it.novelSubSetId })
        assertEquals(listOf(0, 1, 2, 3), first.map { it.index })
        // a stored row changed here shows that the next read comes from Room, not from the server
        val dao = SadaDatabase.getInstance().chapterDao()
        // insertChapters overwrites the stored row for 303001 with a changed name.
        dao.insertChapters(listOf(first[1].copy(novelSubsetName = "cached")))
        var second: List<com.example.sadas.a_novel.dao.ChapterInfoEntity> = emptyList()
        vm.insertOrUpdateChapters(3, detail, "303", 1724630400003L) { second = it }
        assertEquals("cached", second.first { it.novelSubSetId == "303001" }.novelSubsetName)
        // a newer update time fetches the list again
        var third: List<com.example.sadas.a_novel.dao.ChapterInfoEntity> = emptyList()
        // An update time one millisecond later than the stored one is enough to fetch the list
        // again.
        vm.insertOrUpdateChapters(3, detail, "303", 1724630400004L) { third = it }
        // The fetched name for 303001 replaces the edit made in Room.
        assertEquals("1-باب", third.first { it.novelSubSetId == "303001" }.novelSubsetName)
        // The rows are stored under reportId, the id this test runs with.
        assertNotNull(dao.getChaptersByUserIdAndNovelId(reportId, "303"))
    }
}
