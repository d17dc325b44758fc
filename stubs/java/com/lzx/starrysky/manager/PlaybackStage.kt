// Stand-in for StarrySky (com.lzx.starrysky): the playback stage reported to OnPlayerEventListener.
package com.lzx.starrysky.manager

import com.lzx.starrysky.SongInfo

class PlaybackStage {
    var stage: String = IDLE
    var songInfo: SongInfo? = null
    /** True for an IDLE caused by stopMusic, false for an IDLE at the natural end of a song. */
    var isStop: Boolean = false
    var errorMsg: String? = null

    override fun toString() = "PlaybackStage(stage=$stage, songId=${songInfo?.songId}, isStop=$isStop, errorMsg=$errorMsg)"

    companion object {
        const val SWITCH = "SWITCH"
        const val BUFFERING = "BUFFERING"
        const val PLAYING = "PLAYING"
        const val PAUSE = "PAUSE"
        const val IDLE = "IDLE"
        const val ERROR = "ERROR"
    }
}
