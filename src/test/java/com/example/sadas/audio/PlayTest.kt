package com.example.sadas.audio

import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.a_audio_book.dialog.ChooseTimeOffDialogFragment
import com.example.sadas.a_audio_book.dialog.PlayMoreOperateDialogFragment
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.dialog.CustomTimeOffDialogFragment
import com.example.sadas.dialog.ShareDialogFragment
import com.example.sadas.ui.feedback.FeedbackActivity
import com.lzx.starrysky.StarrySky
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/** Jobs 37 to 41: the player screen, like, sleep timer, play mode and feedback, share. */
class PlayTest : AudioTest() {

    private fun text(id: String) = (view(id) as TextView).text.toString()

    @Test
    fun job37PlayPauseSeekPreviousNextWithProgressHistoryAndPlayCount() {
        startApp()
        val user = login()
        val page = openPlay("107", expect = "107001")
        // The episode index label is the string resource formatted with 1.
        assertEquals(String.format(page.getString(R.string.sub_episode_index_text), 1), text("tvSubEpisodeIndex"))
        assertEquals("107001", current()!!.id)
        // pause and go on
        tap("ivPlayPauseOrStart")
        follow { PlayManager.playState.value == PlayManager.PLAY_STATE_PAUSE }
        assertTrue(view("ivPlayPauseOrStart").isSelected)
        tap("ivPlayPauseOrStart")
        follow { playing("107001") }
        // seek by the bar
        val bar = page.findViewById<SeekBar>(R.id.sbPlayProgress)
        // The bar's max equals the episode length, so its progress is in milliseconds.
        assertEquals(EPISODE_MS, bar.max)
        bar.progress = 12_000
        // Setting progress in code notifies no seek; calling the listener's onStopTrackingTouch
        // does what releasing a finger does, so the player seeks to 12,000 ms.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        play(300) { StarrySky.with().playingPosition >= 12_000 }
        advance(2_000)
        // next: the episode's details come from the server, then it plays; it counts a play
        assertTrue(view("ivPlayNext").isEnabled)
        tap("ivPlayNext")
        play(2_000) { playing("107002") }
        assertEquals("第2集", current()!!.albumSubsetNameCn)
        follow { (Backend.playCounts["107002"] ?: 0) >= 1 }
        advance(3_000)
        // progress kept in Room, history on the server
        follow { (record("107", "107002")?.playProgressTime ?: 0) > 1_000 }
        tap("ivPlayPauseOrStart")
        // After the pause, the server's history for album 107 must name 107002.
        follow { Backend.user(user)!!.albumHistory["107"]?.subId == "107002" }
        tap("ivPlayPrev")
        play(2_000) { playing("107001") }
        // where it was left: saved in Room, played on from there
        assertTrue(record("107", "107001")!!.playProgressTime >= 12_000)
        assertTrue(StarrySky.with().playingPosition >= 12_000)
    }

    @Test
    fun job38LikeAnEpisode() {
        startApp()
        val user = login()
        openPlay("107", expect = "107001")
        tap("llLikeContainer")
        follow { Backend.likes.values.any { user in it } }
        assertTrue(view("ivLikeState").isSelected)
        assertEquals("1", text("tvLikeCount"))
        tap("llLikeContainer")
        follow { Backend.likes.values.none { user in it } }
        assertEquals("0", text("tvLikeCount"))
    }

    @Test
    fun job39SleepTimerPresetsAndCustomTime() {
        startApp()
        openPlay("107", expect = "107001")
        tap("ivTime")
        val dialog = dialogOf(ChooseTimeOffDialogFragment::class.java)!!
        val options = dialog.requireView().findViewById<RecyclerView>(R.id.rvTimingOption)
        // Option 0 sets a 10-minute timer once confirmed.
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<TextView>(R.id.tvConfirm).performClick()
        host.settle()
        assertEquals(10, PlayManager.timeOffMinute)
        // The remaining time is in milliseconds: at most 600,000 for 10 minutes, and above 0 once
        // counting.
        play(1_500) { (PlayManager.timeOffRemainTime.value ?: 0) in 1..600_000 }
        // the custom time
        tap("ivTime")
        val again = dialogOf(ChooseTimeOffDialogFragment::class.java)!!
        // On reopening, the chosen preset is still marked.
        assertEquals(View_VISIBLE, again.requireView().findViewById<RecyclerView>(R.id.rvTimingOption)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.ivChecked).visibility)
        // Option 4 opens the custom time dialog, which is confirmed with its defaults.
        again.requireView().findViewById<RecyclerView>(R.id.rvTimingOption).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        host.settle()
        val custom = dialogOf(CustomTimeOffDialogFragment::class.java)!!
        custom.requireView().findViewById<TextView>(R.id.tvConfirm).performClick()
        host.settle()
        // -1 marks a custom time; the remaining time must then lie between 9 and 10 minutes.
        assertEquals(-1, PlayManager.timeOffMinute)
        play(1_500) { (PlayManager.timeOffRemainTime.value ?: 0) in 540_000..600_000 }
        // no limit
        tap("ivTime")
        val off = dialogOf(ChooseTimeOffDialogFragment::class.java)!!
        // Option 5 removes the limit: timeOffMinute goes to -2, the same value the setup uses, and
        // the remaining time goes to 0.
        off.requireView().findViewById<RecyclerView>(R.id.rvTimingOption).findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        off.requireView().findViewById<TextView>(R.id.tvConfirm).performClick()
        host.settle()
        assertEquals(-2, PlayManager.timeOffMinute)
        assertEquals(0L, PlayManager.timeOffRemainTime.value)
    }

    @Test
    fun job40PlayModeAndFeedbackEntry() {
        startApp()
        openPlay("107", expect = "107001")
        tap("ivMoreOperate")
        val dialog = dialogOf(PlayMoreOperateDialogFragment::class.java)!!
        dialog.requireView().findViewById<android.view.View>(R.id.llPlaySingleLoopContainer).performClick()
        host.settle()
        // 200 is single loop and 100 is in sequence, the mode the setup restores before each test.
        assertEquals(200, PlayManager.getCurrentRepeatMode())
        assertEquals(View_VISIBLE, dialog.requireView().findViewById<android.view.View>(R.id.ivPlaySingleLoop).visibility)
        dialog.requireView().findViewById<android.view.View>(R.id.llPlayBySequenceContainer).performClick()
        host.settle()
        assertEquals(100, PlayManager.getCurrentRepeatMode())
        dialog.requireView().findViewById<android.view.View>(R.id.llFeedbackContainer).performClick()
        follow { host.top is FeedbackActivity }
        // The extra's key isn't checked; first throws if no extra holds the album id.
        assertEquals("107", host.top!!.intent.extras!!.keySet().map { host.top!!.intent.extras!!.get(it) }.first { it == "107" })
    }

    @Test
    fun job41ShareToWechatEndsAtTheSdkHandOff() {
        startApp()
        openPlay("107", expect = "107001")
        tap("ivWechatShare")
        val dialog = dialogOf(ShareDialogFragment::class.java)!!
        // Sharing ends where the SDK takes over; with no app to receive it, the app shows its
        // install prompt as a toast.
        dialog.requireView().findViewById<android.view.View>(R.id.llShareToWechatFriend).performClick()
        host.settle()
        assertEquals(host.top!!.getString(R.string.please_install_wechat_text), lastToast())
        // A share url must still have been set on the current episode.
        assertNotEquals("", current()!!.shareUrl)
    }

    private companion object {
        /**
         * An alias for View.VISIBLE, used in the visibility checks.
         */
        const val View_VISIBLE = android.view.View.VISIBLE
    }
}
