// Stand-in for StarrySky (com.lzx.starrysky): listener and interceptor interfaces.
package com.lzx.starrysky

import com.lzx.starrysky.manager.PlaybackStage

interface OnPlayProgressListener {
    fun onPlayProgress(currPos: Long, duration: Long)
}

interface OnPlayerEventListener {
    fun onPlaybackStageChange(stage: PlaybackStage)
}

interface OnTimeOffRemainTimeListener {
    fun onRemainTime(remainTime: Long, end: Boolean)
}

/** Runs on the main thread before a song of the global player is loaded; must answer through the callback. */
interface StarrySkyInterceptor {
    fun process(songInfo: SongInfo, callback: InterceptorCallback)
}

interface InterceptorCallback {
    /** Goes on (to the next interceptor, then plays) with this song. */
    fun onNext(songInfo: SongInfo)

    /** Drops the play request: nothing is loaded and no stage is reported. */
    fun onInterrupt(msg: String?)
}
