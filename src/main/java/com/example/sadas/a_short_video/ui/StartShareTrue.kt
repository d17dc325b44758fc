/*
 * Share callback that calls the fragment's startShare with true for the given video.
 */
package com.example.sadas.a_short_video.ui

import com.example.sadas.entity.VideoInfo

//点击分享 true
internal class StartShareTrue(private val fragment: ShortVideoPlayFragment, private val videoInfo: VideoInfo) : () -> Unit {
    override fun invoke(){
        fragment.startShare(true,videoInfo)
    }
}
