/*
 * Plays one short bundled prompt on a separate player and calls back when it ends. Each call moves
 * to the main thread and tears down any earlier player. It then builds a new one with caching on,
 * notifications off and the media queue skipped. Next it attaches an end listener and picks the
 * asset by type.
 */
package com.example.sadas.a_audio_book.play

import android.os.Handler
import android.os.Looper
import com.example.sadas.utils.LogHelper
import com.lzx.starrysky.OnPlayerEventListener
import com.lzx.starrysky.StarrySkyPlayer
import com.lzx.starrysky.control.PlayerControl
import com.lzx.starrysky.manager.PlaybackStage

object NoticeAudioPlayer {

    private var player: PlayerControl? = null

    /**
     * 按类型播放提示音，播放结束后回调 onNoticeEnd
     */
    fun startPlayNoticeAudio(
        noticeType: Int,
        onNoticeEnd: () -> Unit
    ) {
        Handler(Looper.getMainLooper()).post {
            // release sets player to null, so the check below always builds a fresh player; a
            // prompt that is still playing is stopped and its listener is cleared.
            release()

            if (null == player) {
                val skyPlayer = StarrySkyPlayer(false)
                skyPlayer.setOpenCache(true)
                skyPlayer.setNotificationSwitch(false)
                val control = skyPlayer.with()
                control.skipMediaQueue(true)
                player = control
            }

            player?.addPlayerEventListener(object : OnPlayerEventListener {
                override fun onPlaybackStageChange(stage: PlaybackStage) {
                    // Only an IDLE stage that is not a stop counts as a natural end, so stopping
                    // in release does not fire onNoticeEnd.
                    if (stage.stage == "IDLE" && !stage.isStop) {
                        LogHelper.i("NoticeAudioPlayer", "noticeType: $noticeType 提示完毕")
                        onNoticeEnd()
                    }
                }
            }, "NoticePlayerEventListener")

            // Types 0 and 1 each have their own asset; any other value plays the default prompt.
            if (noticeType == 0) {
                player?.playMusicByUrl("asset:///audio/free_part_end_notice.MP3")
            } else if (noticeType == 1) {
                player?.playMusicByUrl("asset:///audio/all_media_end_notice.MP3")
            } else {
                player?.playMusicByUrl("asset:///audio/new_notice_female.MP3")
            }
        }
    }

    fun release() {
        player?.pauseMusic()
        player?.stopMusic()
        player?.removeProgressListener("NoticePlayerEventListener")
        player?.clearPlayerEventListener()
        player?.clearPlayList()
        player?.release()
        player = null
    }
}
