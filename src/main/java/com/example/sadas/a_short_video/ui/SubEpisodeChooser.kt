/*
 * Handles a pick from the sub-episode dialog. On a specific short video, it either warns that the
 * choice is already playing, or closes the dialog and asks the parent list to switch to it.
 * Otherwise it closes the dialog and opens the detail screen for the chosen sub-episode.
 */
package com.example.sadas.a_short_video.ui

import android.widget.SeekBar
import com.example.sadas.R
import com.example.sadas.dialog.ShortVideoSubEpisodeIndexListDialogFragment
import com.example.sadas.entity.VideoInfo
import com.example.sadas.ext.showToast

/**
 * 跟对话框里的条目点击
 */
//子剧集指引框选中剧集事件处理
internal class SubEpisodeChooser(private val fragment: ShortVideoPlayFragment, private val videoInfo: VideoInfo,private val dialog:ShortVideoSubEpisodeIndexListDialogFragment ) : (VideoInfo) -> Unit {
    override fun invoke(chooseVideoInfo: VideoInfo) {
        if (fragment.isSpecificShortVideo) {
            // If the chosen sub-episode is the one playing, the dialog stays open and only a toast
            // is shown.
            if (chooseVideoInfo.subEpisodeVideoId == videoInfo.subEpisodeVideoId) {
                fragment.context.showToast(R.string.current_short_video_playing_text)
            } else {
                // If the parent is not a ShortVideoListFragment, the cast yields null and no
                // switch happens, but the dialog is still closed.
                dialog.dismiss()
                (fragment.parentFragment as? ShortVideoListFragment)?.switchToTargetVideo(chooseVideoInfo.subEpisodeVideoId)
            }
        } else {
            dialog.dismiss()
            // The start position is the seek bar's current progress only when the playing
            // sub-episode is picked again; otherwise it is 0.
            ShortVideoDetailActivity.startActivity(
                fragment.context,
                chooseVideoInfo.videoId,
                chooseVideoInfo.isLandscapeVideo,
                chooseVideoInfo.subEpisodeVideoId,
                if (chooseVideoInfo.subEpisodeVideoId == videoInfo.subEpisodeVideoId) fragment.view!!.findViewById<SeekBar>(R.id.sbVideoProgress).progress.toLong() else 0L,
                true,
                fragment.PAGE_ID,
                null,
                videoInfo.subEpisodeVideoId,
                fragment.arguments?.getBoolean("is_main_key", false) ?: false
            )
        }
    }
}
