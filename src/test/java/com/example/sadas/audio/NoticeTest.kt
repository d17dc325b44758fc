package com.example.sadas.audio

import com.example.sadas.a_audio_book.dialog.BuyVipAudioBookDialog
import com.example.sadas.a_audio_book.play.PlayManager
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 46: the notice prompts when the free part ends and when the whole book ends. */
class NoticeTest : AudioTest() {

    @Test
    fun job46FreePartEndedAndWholeBookEnded() {
        startApp()
        login()
        // album 104: one free episode; at its end the next one is refused (510): the buy dialog and "free part ended"
        openPlay("104", expect = "104001")
        play(EPISODE_MS + 3_000L) { dialogOf(BuyVipAudioBookDialog::class.java) != null && noticeEnded(0) }
        host.back()
        host.settle()
        // album 107, all free: after its last episode "whole book ended", then it starts again from the first
        openPlay("107", "107003")
        play(EPISODE_MS + 3_000L) { noticeEnded(1) }
        play(2_000) { playing("107001") }
        assertTrue(PlayManager.isFirstSubEpisodeMedia("107001"))
    }
}
