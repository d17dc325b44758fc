/*
 * Drives the novel features through the home screen and the reader as a user would. It covers the
 * store's lists, shelf management and deletion, page turning across chapters with history and Room
 * caching, the reader menu, a locked chapter unlocked by a reward ad, and the details page inside
 * the reader. novelTab swipes the home pager to item 1 and returns the store or shelf fragment
 * inside NovelFragment, and openReader starts ReadActivity and waits for its page adapter. The
 * ReadActivity extensions read the adapter's data at the pager's current item, and Backend's
 * shelf, history and unlock records confirm what reached the server.
 */
package com.example.sadas.novel

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.sadas.R
import com.example.sadas.a_novel.adapter.BookReadPageAdapter
import com.example.sadas.a_novel.ui.NovelFragment
import com.example.sadas.a_novel.ui.NovelShelfFragment
import com.example.sadas.a_novel.ui.NovelStoreFragment
import com.example.sadas.a_novel.ui.ReadActivity
import com.example.sadas.audio.AudioTest
import com.example.sadas.dialog.ConfirmDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import kotlin.math.abs

/** Jobs 47 to 52: novel store, bookshelf, reader, reader menu, unlock, details page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NovelTest : AudioTest() {

    /** the home screen's novel tab, turned to as a user does; its store or shelf page */
    private inline fun <reified T : Fragment> novelTab(): T {
        val pager = host.find("vpHomeContent") as ViewPager
        // Swipes one page at a time toward item 1: right while past it, left while before it. From
        // item 3, for example, that takes two swipes right.
        while (pager.currentItem != 1) host.command("swipe vpHomeContent " + if (pager.currentItem > 1) "right" else "left")
        // NovelFragment is a child of a top-level fragment, so the children of every top-level
        // fragment are searched; single() fails unless exactly one is found.
        val novel = (host.top as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<NovelFragment>().single()
        return novel.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** the list's item at [position] is on the user's screen */
    private fun RecyclerView.shows(position: Int = 0) = findViewHolderForAdapterPosition(position)?.itemView?.let(host::seen) == true

    private fun openReader(novelId: String, chapterId: String = ""): ReadActivity {
        ReadActivity.startActivity(host.top, novelId, false, chapterId, false, "test", null)
        // The reader is ready once its ViewPager adapter reports at least one page.
        follow { (host.top as? ReadActivity)?.let { it.pager().adapter?.count ?: 0 } ?: 0 > 0 }
        return host.top as ReadActivity
    }

    private fun ReadActivity.pager() = findViewById<ViewPager>(R.id.pageView)
    private fun ReadActivity.pages() = (pager().adapter as BookReadPageAdapter).getData()
    /**
     * Throws when the current index is past the data, unlike chapter(), which gives null.
     */
    private fun ReadActivity.page() = pages()[pager().currentItem]
    /** the chapter on screen; none while a chapter loads (its pages are empty then) */
    private fun ReadActivity.chapter() = pages().getOrNull(pager().currentItem)?.chapterId
    /** the adapter's items, without its load-more footer */
    private fun RecyclerView.books() = (adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size

    @Test
    fun job47StoreShowsBannerGridAndPagedWaterfall() {
        startApp()
        val store = novelTab<NovelStoreFragment>()
        val more = store.requireView().findViewById<RecyclerView>(R.id.rv_more_fun)
        // The first item of both the more list and the recommend list must be on screen before the
        // tap.
        follow { more.shows() && store.requireView().findViewById<RecyclerView>(R.id.rv_recommend).shows() }
        more.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        follow { host.top is ReadActivity }
    }

    @Test
    fun job48ShelfManageSelectAllDelete() {
        startApp()
        val user = login()
        // Two books go onto this user's server shelf before the shelf page is opened.
        Backend.user(user)!!.shelf += listOf(stubs.backend.ShelfEntry("s1", "301", 1, 0), stubs.backend.ShelfEntry("s2", "302", 2, 0))
        val shelf = novelTab<NovelShelfFragment>()
        host.command("tap iv_back_book_store")
        val rv = shelf.requireView().findViewById<RecyclerView>(R.id.rv)
        follow { rv.books() == 3 && rv.shows() } // two books and the add tile
        shelf.requireView().findViewById<View>(R.id.tv_manage).performClick()
        // Manage mode drops the add tile, which leaves the two books.
        assertEquals(2, rv.books())
        // the select-all label reads on the manage bar
        val bar = (shelf.requireView().findViewById<View>(R.id.fmManage).background as ColorDrawable).color
        val label = (shelf.requireView().findViewById<ViewGroup>(R.id.ll_check).getChildAt(0) as TextView).currentTextColor
        // Luminance runs from 0 to 1, so a gap above 0.5 means the label stands out from the bar;
        // white text on a black bar, for example, gives a gap of 1.
        assertTrue(abs(Color.luminance(label) - Color.luminance(bar)) > 0.5f)
        shelf.requireView().findViewById<View>(R.id.ll_check).performClick()
        // Select all must enable delete, which then asks for confirmation in a
        // ConfirmDialogFragment.
        assertTrue(shelf.requireView().findViewById<View>(R.id.tv_delete).isEnabled)
        shelf.requireView().findViewById<View>(R.id.tv_delete).performClick()
        host.settle(300)
        val confirm = shelf.childFragmentManager.fragments.filterIsInstance<ConfirmDialogFragment>().first()
        confirm.dialog!!.findViewById<View>(R.id.tvPositive).performClick()
        follow { Backend.user(user)!!.shelf.isEmpty() }
        follow { rv.books() == 1 } // only the add tile
    }

    @Test
    fun job49ReadTurnsPagesAcrossChaptersAndKeepsHistory() {
        startApp()
        val user = login()
        val read = openReader("303", "303001")
        val first = read.page()
        assertEquals("303001", first.chapterId)
        assertTrue(first.isFirstPage && first.pageContent.startsWith("第1章"))
        // turn to the end of the chapter, then into the next one
        repeat(20) {
            if (read.page().chapterId == "303002") return@repeat
            com.example.sadas.utils.Bus.post("read_click_view_pager_left", true)
            host.settle(400)
        }
        // chapter() is null while a chapter loads, so this waits through the loading state.
        follow { read.chapter() == "303002" }
        // The server's reading history must follow the chapter now on screen.
        follow { Backend.user(user)!!.novelHistory["303"]?.subId == "303002" }
        // the chapter list is cached in Room
        assertEquals(4, com.example.sadas.room.SadaDatabase.getInstance().chapterDao()
            .getChaptersByUserIdAndNovelId(user.toString(), "303")!!.size)
    }

    @Test
    fun job50MenuChapterListNightModeFontAndShelf() {
        startApp()
        val user = login()
        val read = openReader("301", "301001")
        read.findViewById<View>(R.id.llMenu).performClick()
        follow { dialogOf(com.example.sadas.a_novel.dialog.NovelChapterListDialogFragment::class.java) != null }
        val list = dialogOf(com.example.sadas.a_novel.dialog.NovelChapterListDialogFragment::class.java)!!
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rv)
        // Novel 301 lists six entries in the chapter dialog.
        follow { rv.books() == 6 }
        // a free chapter shows no lock, a charged one that is not bought does
        fun lock(position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ivLockState).visibility
        // The lock icon is INVISIBLE for the free entry at 0 and VISIBLE for the charged, unbought
        // one at 2.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(lock(0), lock(2)))
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        follow { read.chapter() == "301002" }
        // night mode and font size
        read.findViewById<View>(R.id.llNightModel).performClick()
        // Night mode is saved in shared preferences under read_book_is_night_model.
        assertTrue(com.example.sadas.utils.getSpValue("read_book_is_night_model", false))
        read.findViewById<View>(R.id.ivAdd).performClick()
        // After one tap of the add button, the size label must read 17.
        assertEquals("17", read.findViewById<TextView>(R.id.tvContentTextSizeNum).text.toString())
        // shelf add
        read.findViewById<View>(R.id.llAddBookShelf).performClick()
        follow { Backend.user(user)!!.shelf.any { it.novelId == "301" } }
        // next chapter button
        read.findViewById<View>(R.id.llAfterChapter).performClick()
        follow { read.chapter() == "301003" }
        // previous chapter, a theme, the linked audio book
        read.findViewById<View>(R.id.llBeforeChapter).performClick()
        follow { read.chapter() == "301002" }
        read.findViewById<View>(R.id.rbPink).performClick()
        // The pink theme stores 1 as read_style; the 3 is only the default for a missing value.
        assertEquals(1, com.example.sadas.utils.getSpValue<Int>("read_style", 3))
        read.findViewById<View>(R.id.ivIsCanListenToBook).performClick()
        follow { host.top is com.example.sadas.a_audio_book.ui.PlayActivity }
        // back in the reader, the shelf button removes the book and closes the reader
        host.back()
        follow { host.top === read }
        read.findViewById<View>(R.id.llAddBookShelf).performClick()
        follow { Backend.user(user)!!.shelf.none { it.novelId == "301" } && read.isFinishing }
    }

    @Test
    fun job51LockedChapterOffersVipAndFreeReading() {
        startApp()
        login()
        val read = openReader("301", "301003") // viewMode 1: ad-unlockable
        follow { read.chapter() == "301003" }
        // The page is marked viewModel 1 and not bought, the state in which the VIP and free
        // reading offers are shown.
        assertTrue(read.page().viewModel == 1 && !read.page().isBuy)
        tap("tvSubVipFreeAdvReadAllNovel")
        follow { dialogOf(com.example.sadas.a_audio_book.dialog.BuyVipAudioBookDialog::class.java) != null }
        // The VIP offer is closed without buying, which leaves the free reading path.
        dialogOf(com.example.sadas.a_audio_book.dialog.BuyVipAudioBookDialog::class.java)!!.dismiss()
        host.settle(300)
        tap("tvOpenFreeReadModel")
        // the reward video counts down, the reward arrives; closing it opens the chapter again
        play(10_000) { host.shownDialog()?.javaClass == android.app.Dialog::class.java }
        advance(6_000)
        host.back()
        assertTrue(Backend.unlocks.values.any { "novel:301003" in it })
        // The reader must come back to 303's sibling chapter 301003 with its page now marked
        // bought.
        follow { (host.top as? ReadActivity)?.let { r -> r.pager().adapter != null && r.chapter() == "301003" && r.page().isBuy } == true }
    }

    @Test
    fun job52DetailsPageInsideTheReader() {
        startApp()
        login()
        // The toast count is taken before the reader opens, so any error toast while loading
        // changes it.
        val toasts = ShadowToast.shownToastCount()
        // Chapter id 0 opens the reader on the details page.
        val read = openReader("302", "0")
        val page = read.page()
        assertTrue(page.isDetails)
        assertEquals("تۆگىچى شياڭزى", page.detailsData!!.bookName)
        // The details views are read from the pager's first child.
        val view = read.pager().getChildAt(0)
        assertEquals("تۆگىچى شياڭزى", view.findViewById<TextView>(R.id.tvBookName).text.toString())
        assertEquals("一个人力车夫的命运。", view.findViewById<TextView>(R.id.tvIntroduction).text.toString())
        // its reading history is taken without an error
        host.settle(500)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }
}
