package com.example.sadas.audio

import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.a_audio_book.dialog.AudioBookChapterListDialog
import com.example.sadas.a_audio_book.entity.AudioBookSeriesEntity
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.entity.MediaSubEpisodeIndexInfo
import com.example.sadas.room.SadaDatabase
import com.example.sadas.room.table.MediaPlayRecordEntity
import com.example.sadas.store.userId
import com.example.sadas.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend

/** Jobs 34 to 36: the album detail page, collecting it, and its chapter list. */
class AudioBookDetailTest : AudioTest() {

    /**
     * Looks the view up by its id name through the host and casts it, so a view of another type
     * fails with a cast exception rather than an assertion.
     */
    private fun text(id: String) = (view(id) as TextView).text.toString()

    @Test
    fun job34DetailShowsTheAlbumAndItsSeries() {
        startApp()
        val page = openDetail("101")
        assertEquals("كېچىلىك سەپەر", text("tvMediaName"))
        assertEquals("已完结", text("tvUpdateRule"))
        assertTrue(page.findViewById<LinearLayout>(R.id.llTagContainer).childCount > 0)
        // the description images keep their own shape (360x200 and 360x480)
        val images = page.findViewById<RecyclerView>(R.id.rvDescImage)
        // Rows are bound only after layout; without this wait findViewHolderForAdapterPosition(1)
        // returns null and the !! below throws.
        follow { images.findViewHolderForAdapterPosition(1) != null }
        // Rescales the image's drawn height to a frame 360 wide: an image drawn 720 wide and 400
        // high gives 400 * 360 / 720 = 200, so the check holds whatever width it gets on screen.
        fun height(i: Int) = images.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.ivImage)
            .let { it.height * 360f / it.width }
        // The tolerance of 2 absorbs rounding of pixel sizes.
        assertEquals(200f, height(0), 2f)
        assertEquals(480f, height(1), 2f)
        // the VIP flag stands in a corner of the cover
        val cover = Rect().also { view("ivMediaImage").getGlobalVisibleRect(it) }
        val flag = Rect().also { view("ivVipFlag").getGlobalVisibleRect(it) }
        assertTrue(host.seen(view("ivMediaImage")) && !flag.contains(cover.centerX(), cover.centerY()))
        // the page scrolls to the end of the taller image
        val last = images.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivImage)
        // True when the image is seen and its visible rect reaches its full bottom: a view whose
        // top is at 500 in the window and which is 480 high must show a visible bottom of 980, so
        // a clipped image fails.
        fun bottomSeen() = host.seen(last) && Rect().let { last.getGlobalVisibleRect(it) && it.bottom == IntArray(2).also(last::getLocationInWindow)[1] + last.height }
        // At most six swipes, and none once the bottom is already shown.
        repeat(6) { if (!bottomSeen()) host.command("swipe cslMediaContent up") }
        assertTrue(host.screen(), bottomSeen())
        // The series list arrives apart from the detail info that openDetail waited for.
        follow { page.mViewModel.seriesListData.value != null }
        @Suppress("UNCHECKED_CAST")
        val series = (page.findViewById<RecyclerView>(R.id.rvSeries).adapter as com.chad.library.adapter.base.BaseQuickAdapter<AudioBookSeriesEntity, *>).data
        // The order is the server's, and the selected entry is the album that was opened.
        assertEquals(listOf("101", "105"), series.map { it.seriesResourceId })
        assertEquals("101", series.single { it.isSelected }.seriesResourceId)
        // picking the other volume opens its player and closes the page
        page.findViewById<RecyclerView>(R.id.rvSeries).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        play(2_000) { playing("105001") }
        assertTrue(host.top is PlayActivity)
    }

    @Test
    fun job35CollectAndUncollect() {
        startApp()
        openDetail("101")
        // Without a login the collect tap leads to the login screen instead.
        tap("llCollectState")
        assertTrue(host.top is LoginActivity)
        // Back returns to the detail page; settle lets that finish before logging in.
        host.back()
        host.settle()
        // Logs in through the API rather than the screen and returns the user id used for the
        // backend checks.
        val user = login()
        // Opened again so the page is built with the logged-in state.
        openDetail("101")
        tap("llCollectState")
        follow { Backend.user(user)!!.collects.containsKey("101") }
        assertTrue(view("llCollectState").isSelected)
        assertEquals(host.top!!.getString(R.string.collect_text), text("tvCollectStateText"))
        tap("llCollectState")
        // A second tap removes the collect again.
        follow { !Backend.user(user)!!.collects.containsKey("101") }
        assertFalse(view("llCollectState").isSelected)
    }

    @Test
    fun job36ChapterListPagesSortsShowsProgressAndPicks() {
        startApp()
        // Seeds Room before the page opens, so the chapter list reads a progress of 65,000 ms for
        // 101002 under the current userId.
        SadaDatabase.getInstance().mediaPlayRecordDao().insertMediaPlayRecord(
            MediaPlayRecordEntity("101", "101002", userId, 65_000, System.currentTimeMillis(), false)
        )
        openDetail("101")
        tap("llChoosePlaylist")
        val dialog = dialogOf(AudioBookChapterListDialog::class.java)!!
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.rvMediaSubEpisodeIndexList)
        @Suppress("UNCHECKED_CAST")
        fun rows() = (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<MediaSubEpisodeIndexInfo, *>).data
        // The first page holds 10 rows.
        follow { rows().size == 10 }
        // Row 1 is 101002 and carries the seeded time.
        assertEquals(65_000L, rows()[1].alreadyPlayTime)
        // 65,000 ms is 1 min 5 s, formatted as 00:01:05.
        assertEquals(String.format(host.top!!.getString(R.string.already_play_time_text), "00:01:05"),
            (rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvSubEpisodePlayedInfo)).text.toString())
        // the next page comes when the list is scrolled to its end
        rv.scrollToPosition(rows().size)
        follow { rows().size == 12 }
        // descending order
        dialog.requireView().findViewById<android.view.View>(R.id.ivSortType).performClick()
        follow { rows().firstOrNull()?.id == "101012" }
        advance(600)
        dialog.requireView().findViewById<android.view.View>(R.id.ivSortType).performClick()
        follow { rows().firstOrNull()?.id == "101001" }
        // picking a free episode of a book that isn't playing: checked with the server, then the player opens on it
        rv.scrollToPosition(0)
        host.settle()
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        play(2_000) { playing("101003") }
        assertTrue(host.top is PlayActivity)
    }
}
