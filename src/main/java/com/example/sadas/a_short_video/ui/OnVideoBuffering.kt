/*
 * Callback run when the player starts buffering; it only writes a debug log line.
 */
package com.example.sadas.a_short_video.ui

import com.example.sadas.utils.LogHelper

/**
 * 视频开始缓存
 */
internal class OnVideoBuffering : () -> Unit {
    override fun invoke() {
        LogHelper.d(
                "ShortVideoPlayFragment",
                "onVideoBuffering"
            )
    }
}
