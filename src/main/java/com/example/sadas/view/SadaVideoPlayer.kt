/*
 * Turns the GSYVideoView player states into simple callbacks for a hosting screen: start, pause,
 * buffering, error, completion, poster visibility and progress ticks. Every state change passes
 * through setStateAndUi, which fires the matching callback and schedules or cancels the two posted
 * runnables, the delayed poster hide and the progress poll. start and pause act on the shared
 * GSYVideoManager instance and then report the new state through setStateAndUi. release stops
 * playback, resets to the normal state and drops any pending runnables. Several library hooks,
 * such as info, buffering percent and the small-window and fullscreen-return hooks, are left
 * empty.
 */
package com.example.sadas.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.example.sadas.R
import com.example.sadas.utils.LogHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge

/**
 * 视频播放器
 */
class SadaVideoPlayer(context: Context, attrs: AttributeSet) : GSYVideoView(context, attrs) {

    /**
     * Posted 300 ms after playing starts, so the poster stays visible briefly. It is removed on
     * error and on release.
     */
    private val videoPosterHideRun = Runnable { onVideoPosterVisible?.invoke(false) }

    /**
     * 播放完成
     */
    var onVideoComplete: (() -> Unit)? = null

    /**
     * 开始播放
     */
    var onVideoStart: (() -> Unit)? = null

    /**
     * 暂停播放的时候
     */
    var onVideoPause: (() -> Unit)? = null

    /**
     * 播放缓冲中
     */
    var onVideoBuffering: (() -> Unit)? = null

    /**
     * 播放出错
     */
    var onVideoError: (() -> Unit)? = null
    /**
     * Reposts itself every 100 ms. The chain stops only when setStateAndUi removes it on a state
     * change or when release removes it.
     */
    private val progressUpdateRunnable = object : Runnable {
        override fun run() {
            onProgressUpdate?.invoke(currentPositionWhenPlaying)
            postDelayed(this, 100)
        }
    }

    /**
     * 播放时回调进度
     */
    var onProgressUpdate: ((Long) -> Unit)? = null

    /**
     * 海报显示状态改变时
     */
    var onVideoPosterVisible: ((Boolean) -> Unit)? = null

    /**
     * 开始播放 try to start
     */
    fun start() {
        // From PAUSE it resumes through the manager. From any other state that is not playing,
        // buffering or preparing (normal, error or complete) it prepares the video again through
        // startPlayLogic.
        if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PLAYING_BUFFERING_START && mCurrentState != CURRENT_STATE_PREPAREING) {
            if (mCurrentState != CURRENT_STATE_PAUSE) {
                startPlayLogic()
            } else {
                gsyVideoManager.start()
                setStateAndUi(CURRENT_STATE_PLAYING)
            }
        }
    }

    /**
     * 暂停播放 try to pause
     */
    fun pause() {
        // Because && binds tighter than ||, this pauses when the view is playing and the manager
        // confirms it, or whenever buffering has started.
        if ((mCurrentState == CURRENT_STATE_PLAYING) && gsyVideoManager.isPlaying || (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            gsyVideoManager.pause()
            setStateAndUi(CURRENT_STATE_PAUSE)
        }
    }

    override fun setSmallVideoTextureView() {}

    /**
     * A null or empty url is refused in the same way, returning false and leaving the current
     * source unchanged.
     */
    override fun setUp(url: String?, cacheWithPlay: Boolean, title: String?): Boolean {
        //相同就不作改变了
        if (url.isNullOrEmpty() || (mUrl == url && mCache == cacheWithPlay && mTitle == title)) return false
        return super.setUp(url, cacheWithPlay, title)
    }

    override fun release() {
        super.release()
        // The state is reset after super.release so the poster is shown again and progress polling
        // stops.
        setStateAndUi(CURRENT_STATE_NORMAL)
        removeCallbacks(progressUpdateRunnable)
        removeCallbacks(videoPosterHideRun)
    }

    /**
     * 设置播放显示状态
     */
    @Suppress("DEPRECATION")
    @SuppressLint("SwitchIntDef")
    override fun setStateAndUi(state: Int) {
        // Polling is stopped on every state change, and only PLAYING restarts it, so progress
        // ticks arrive only while playing.
        removeCallbacks(progressUpdateRunnable)
        mCurrentState = state
        when (mCurrentState) {
            CURRENT_STATE_NORMAL -> {
                onVideoPosterVisible?.invoke(true)
            }
            CURRENT_STATE_PREPAREING -> {}
            CURRENT_STATE_PLAYING -> {
                //延迟隐藏海报
                postDelayed(videoPosterHideRun, 300)
                onVideoStart?.invoke()
                // post runs the first tick right away, and that tick then schedules the later
                // ones.
                post(progressUpdateRunnable)
            }
            CURRENT_STATE_PAUSE -> {
                onVideoPause?.invoke()
            }
            CURRENT_STATE_ERROR -> {
                // Removing a pending hide stops an error that comes just after playback starts
                // from hiding the poster that is shown here.
                removeCallbacks(videoPosterHideRun)
                onVideoPosterVisible?.invoke(true)
                onVideoError?.invoke()
            }
            CURRENT_STATE_AUTO_COMPLETE -> {
                onVideoComplete?.invoke()
                onVideoPosterVisible?.invoke(true)
            }
            CURRENT_STATE_PLAYING_BUFFERING_START -> {
                onVideoBuffering?.invoke()
            }
        }
    }

    override fun onInfo(what: Int, extra: Int) {}

    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)
        LogHelper.e("SadaVideoPlayer", "what: $what extra: $extra")
    }

    override fun onBufferingUpdate(percent: Int) {}

    override fun onBackFullscreen() {}

    override fun releaseVideos() {
        // This releases every video held by the shared manager, not only this view's video.
        GSYVideoManager.releaseAllVideos()
    }

    override fun startPlayLogic() {
        // start relies on this for the normal, error and complete states, so starting from
        // scratch always means preparing the video again.
        prepareVideo()
    }

    override fun getGSYVideoManager(): GSYVideoViewBridge {
        return GSYVideoManager.instance()
    }

    override fun backFromFull(context: Context): Boolean {
        return GSYVideoManager.backFromWindowFull(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_sada_video_player
    }
}
