/*
 * Tap handler that opens the detail screen for this video, passing the seek bar's current progress
 * as the start position.
 */
package com.example.sadas.a_short_video.ui

import android.view.View
import android.widget.SeekBar
import com.example.sadas.R
import com.example.sadas.entity.VideoInfo

//点击播放，进入播放
internal class StartDetailOnClick(private val fragment: ShortVideoPlayFragment,private val videoInfo:VideoInfo) : (View) -> Unit {
    override fun invoke(it: View) {
        // The is_main_key flag defaults to false when the arguments are missing or do not contain
        // it.
        ShortVideoDetailActivity.startActivity(
            fragment.context,
            videoInfo.videoId,
            videoInfo.isLandscapeVideo,
            videoInfo.subEpisodeVideoId,
            fragment.view!!.findViewById<SeekBar>(R.id.sbVideoProgress).progress.toLong(),
            true,
            fragment.PAGE_ID,
            null,
            videoInfo.subEpisodeVideoId,
            fragment.arguments?.getBoolean("is_main_key", false) ?: false
        )
    }
}
