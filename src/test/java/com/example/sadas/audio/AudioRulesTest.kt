package com.example.sadas.audio

import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.a_audio_book.dialog.AudioBookChapterListDialog
import com.example.sadas.a_audio_book.dialog.BuyVipAudioBookDialog
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_ttadv.dialog.BuyVipLookAdvTipDialog
import com.lzx.starrysky.StarrySky
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend

/** The rules behind the audio jobs. */
class AudioRulesTest : AudioTest() {

    private fun pick(position: Int) {
        tap("llChoosePlaylist")
        val dialog = dialogOf(AudioBookChapterListDialog::class.java)!!
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.rvMediaSubEpisodeIndexList)
        follow { rv.adapter!!.itemCount >= 10 }
        rv.scrollToPosition(position)
        host.settle()
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.settle()
    }

    @Test
    fun code511OffersTheAdAnd510TheVipDialog() {
        startApp()
        login()
        openDetail("101")
        pick(3)
        follow { dialogOf(BuyVipLookAdvTipDialog::class.java) != null }
        assertNull(dialogOf(BuyVipAudioBookDialog::class.java))
        host.back()
        host.settle()
        openDetail("101")
        pick(6)
        follow { dialogOf(BuyVipAudioBookDialog::class.java) != null }
        assertNull(dialogOf(BuyVipLookAdvTipDialog::class.java))
    }

    @Test
    fun progressIsSavedAndResumedFromRoom() {
        startApp()
        openPlay("102", expect = "102001")
        advance(8_000)
        tap("ivPlayPauseOrStart")
        follow { (record("102", "102001")?.playProgressTime ?: 0) >= 7_000 }
        val saved = record("102", "102001")!!.playProgressTime
        // the app starts again: the local record gives the episode and where it was
        host.top!!.finish()
        host.settle()
        StarrySky.with().stopMusic()
        PlayManager::class.java.getDeclaredField("currentPlayMediaId").apply { isAccessible = true }.set(null, "")
        openPlay("102", expect = "102001")
        assertTrue(StarrySky.with().playingPosition >= saved - 500)
    }

    @Test
    fun timerStopsAtTheEndOfTheEpisode() {
        startApp()
        openPlay("102", expect = "102001")
        advance(10_000)
        PlayManager.stopByTimedOff(1, false)
        // the time is up 70 s in, during the 4th episode (20 s each), which plays to its end; the 5th doesn't start
        play(90_000) { PlayManager.timeOffRemainTime.value == -1L }
        assertEquals("102004", StarrySky.with().nowPlayingSongId)
        assertEquals(PlayManager.PLAY_STATE_END, PlayManager.playState.value)
        advance(3_000)
        assertFalse(playing())
        assertEquals(-2, PlayManager.timeOffMinute)
    }

    @Test
    fun nextEpisodeIsFetchedFromTheServerBeforeItPlays() {
        startApp()
        openPlay("101", expect = "101001")
        assertEquals("101001", current()!!.id)
        // auto-advance: episode 2 was only an id; it plays with the url the server gave
        play(EPISODE_MS + 3_000L) { playing("101002") }
        assertNotEquals("unknown", current()!!.audioUrl)
        assertTrue(current()!!.audioUrl.startsWith("http"))
        assertEquals(1, Backend.playCounts["101002"])
        // episode 4 needs an ad: when the 3rd ends it isn't played; the server's answer (511) offers the ad
        PlayManager.startPlay("101003")
        play(2_000) { playing("101003") }
        play(EPISODE_MS + 3_000L) { dialogOf(BuyVipLookAdvTipDialog::class.java) != null }
        assertNotEquals("101004", StarrySky.with().nowPlayingSongId)
        assertFalse(playing())
    }
}
