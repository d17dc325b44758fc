/*
 * Opens the sub-episode list dialog when the episode button is tapped and wires its pick callback
 * back to this fragment. It also reports a "select" click event.
 */
package com.example.sadas.a_short_video.ui

import android.view.View
import com.example.sadas.dialog.ShortVideoSubEpisodeIndexListDialogFragment
import com.example.sadas.entity.VideoInfo

/**
 * 选集按钮的点击事件
 */
//子剧集指引框点击事件
internal class SubEpisodeIndexClick(private val videoInfo: VideoInfo,private  val fragment:ShortVideoPlayFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        // The video's landscape flag is passed only for a specific short video; otherwise false is
        // sent.
        ShortVideoSubEpisodeIndexListDialogFragment.newInstance(
            videoInfo.videoId,
            if (fragment.isSpecificShortVideo) videoInfo.isLandscapeVideo else false,
            videoInfo.subEpisodeVideoId
        ).apply {
            //点击子剧集时的回调方法
            this.onSubEpisodeIndexClickListener = SubEpisodeChooser(fragment,videoInfo, this)
            fragment.subEpisodeIndexDialogFragment = this
            show(fragment.childFragmentManager)
        }
        fragment.reportEventClickData("select", videoInfo)
    }
}
