/*
 * Hosts the immersive short-video screen. startActivity packs the video id, landscape hint,
 * sub-episode resume data and source ids into an Intent, and initView unpacks them into a
 * ShortVideoListFragment added to flContent. The private key constants in the companion are the
 * only link between writer and reader, so a key changed on one side silently makes the other side
 * fall back to its read defaults. initView first hides the status bar and sets a black navigation
 * bar, then may request landscape, and only after that commits the fragment.
 */
package com.example.sadas.a_short_video.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo

import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmActivity
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar

class ShortVideoDetailActivity : BaseVmActivity<BaseViewModel>() {
    companion object {
        private const val VIDEO_ID_KEY = "video_id_key"
        private const val IS_LANDSCAPE_VIDEO_KEY = "is_landscape_video_key"

        /**
         * 从子剧集跳转至短剧沉浸式播放时，需要短剧的id，和子剧集的id，以及子剧集的播放进度
         */
        private const val FROM_SUB_EPISODE_VIDEO_ID_KEY = "from_sub_episode_video_id_key"
        /**
         * Written from a nullable Long, so a null progress has no long value and is read back in
         * initView as the default 0L.
         */
        private const val FROM_SUB_EPISODE_VIDEO_PROGRESS_KEY =
            "from_sub_episode_video_progress_key"

        /**
         * 从子剧集跳转至短剧沉浸式播放时，如果需要继续播放的是子剧集的视频，就为true
         */
        private const val CONTINUE_PLAY_FROM_SUB_EPISODE_VIDEO_KEY =
            "continue_play_from_sub_episode_video_key"
        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_EVENT_ID_KEY = "from_event_id_key"
        private const val FROM_VIDEO_ID_KEY = "from_video_id_key"
        private const val IS_MAIN_KEY = "is_main_key"
        /**
         * Does nothing when context is null. The nullable extras are stored as given: on read,
         * missing ids come back as null strings, and a null continue flag reads as false.
         */
        fun startActivity(
            context: Context?,
            videoId: String,
            isLandscapeVideo: Boolean,
            fromSubEpisodeVideoId: String?,
            fromSubEpisodeVideoProgress: Long?,
            continuePlayFromSubEpisodeVideo: Boolean?,
            fromPageId: String?,
            fromEventId: String?,
            fromVideoId: String?,
            isMain: Boolean
        ) {
            if (context != null) {
                val intent = Intent(context, ShortVideoDetailActivity::class.java)
                intent.putExtra(VIDEO_ID_KEY, videoId)
                intent.putExtra(IS_LANDSCAPE_VIDEO_KEY, isLandscapeVideo)
                intent.putExtra(FROM_SUB_EPISODE_VIDEO_ID_KEY, fromSubEpisodeVideoId)
                intent.putExtra(FROM_SUB_EPISODE_VIDEO_PROGRESS_KEY, fromSubEpisodeVideoProgress)
                intent.putExtra(
                    CONTINUE_PLAY_FROM_SUB_EPISODE_VIDEO_KEY,
                    continuePlayFromSubEpisodeVideo
                )
                intent.putExtra(FROM_PAGE_ID_KEY, fromPageId)
                intent.putExtra(FROM_EVENT_ID_KEY, fromEventId)
                intent.putExtra(FROM_VIDEO_ID_KEY, fromVideoId)
                intent.putExtra(IS_MAIN_KEY, isMain)
                context.startActivity(intent)
            }
        }
    }

    override fun viewModelClass() = BaseViewModel::class.java

    override fun layoutRes() = R.layout.activity_short_video_detail

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .navigationBarColor("#000000")
            .navigationBarDarkIcon(false)
            .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
            .init()
        // isMain alone doesn't rotate the screen, because switchToLandscape also needs the
        // landscape-video extra; e.g. isMain true with a portrait video stays portrait.
        if (intent.getBooleanExtra(IS_MAIN_KEY, false)) {
            switchToLandscape()
        }
        // commitNowAllowingStateLoss adds the list fragment synchronously and doesn't throw if the
        // activity state was already saved. The last newInstance argument is a fixed false rather
        // than anything read from the intent.
        supportFragmentManager.beginTransaction()
            .add(
                R.id.flContent, ShortVideoListFragment.newInstance(
                    intent.getStringExtra(FROM_PAGE_ID_KEY),
                    intent.getStringExtra(FROM_EVENT_ID_KEY),
                    intent.getStringExtra(FROM_VIDEO_ID_KEY),
                    intent.getStringExtra(VIDEO_ID_KEY),
                    intent.getBooleanExtra(IS_LANDSCAPE_VIDEO_KEY, false),
                    intent.getStringExtra(FROM_SUB_EPISODE_VIDEO_ID_KEY),
                    intent.getLongExtra(FROM_SUB_EPISODE_VIDEO_PROGRESS_KEY, 0L),
                    intent.getBooleanExtra(CONTINUE_PLAY_FROM_SUB_EPISODE_VIDEO_KEY, false),
                    false
                )
            )
            .commitNowAllowingStateLoss()
    }

    private fun switchToLandscape() {
        // Skips the request when landscape is already requested, so repeated calls don't set the
        // orientation again.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (intent.getBooleanExtra(IS_LANDSCAPE_VIDEO_KEY, false)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    /**
     * Unlike switchToLandscape, this ignores the landscape-video extra and checks only the
     * currently requested orientation.
     */
    fun switchToPortrait() {
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
