/*
 * Share callback that calls the fragment's startShare with false for the given video.
 */
package com.example.sadas.a_short_video.ui

import com.example.sadas.entity.VideoInfo

//点击分享 false
internal class StartShareFalse(private val fragment: ShortVideoPlayFragment, private val videoInfo: VideoInfo) : () -> Unit {
    override fun invoke(){
        fragment.startShare(false,videoInfo)
    }
}
