/*
 * Plays one short-video episode whose VideoInfo comes from the fragment arguments, either inside
 * ShortVideoDetailActivity or as a page of the home tab. initView fills the overlay, the seek bars
 * and the poster from VideoInfo and returns every overlay to its idle state; onPause and the
 * unlock bus event call it again for that reason. initListener connects taps, the seek bar and the
 * player callbacks. Each player callback sets overlay visibility, uploads play history and reports
 * analytics events. The fields seeking, firstPlay and playTime carry state between those
 * callbacks. updateVideoPlayerSize fits the player and the poster to the container while keeping
 * the video's aspect ratio.
 */
package com.example.sadas.a_short_video.ui

import android.animation.Animator
import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.updateLayoutParams
import com.airbnb.lottie.LottieAnimationView
import com.example.sadas.SadaApplication
import com.example.sadas.R
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_short_video.viewmodel.ShortVideoPlayViewModel
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.dialog.ShareDialogFragment
import com.example.sadas.dialog.ShortVideoSubEpisodeIndexListDialogFragment
import com.example.sadas.entity.VideoInfo
import com.example.sadas.ext.shareWeb
import com.example.sadas.ext.isCharge
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.EndPlayReportData
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.PlayPageClickReportData
import com.example.sadas.report_data.entity.StartPlayReportData
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.Bus
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.MillisecondCalculator
import com.lzx.starrysky.utils.orDef
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import kotlinx.android.synthetic.main.fragment_short_video_play.*

/**
 * 短视频界面
 */


class ShortVideoPlayFragment : BaseVmFragment<ShortVideoPlayViewModel>() {
    // Argument keys that newInstance writes and that getVideoInfo, onPause and the detail-page
    // launches read back.
    companion object {
        private const val VIDEO_INFO_KEY = "video_info_key"

        private const val FROM_PAGE_ID_KEY = "from_page_id_key" //来源页面id
        private const val FROM_EVENT_ID_KEY = "from_event_id_key" //来源事件id
        private const val FROM_VIDEO_ID_KEY = "from_video_id_key" //来源视频id

        private const val IS_MAIN_KEY = "is_main_key" //主页使用的短视频标识


        /**
         * isMain is stored as is and only forwarded to ShortVideoDetailActivity.startActivity,
         * defaulting to false when the arguments lack it.
         */
        fun newInstance(videoInfo : VideoInfo,fromPageId: String?, fromEventId: String?, fromVideoId: String?,isMain :Boolean = false) =
            ShortVideoPlayFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(VIDEO_INFO_KEY, videoInfo)
                    putString(FROM_PAGE_ID_KEY, fromPageId)
                    putString(FROM_EVENT_ID_KEY, fromEventId)
                    putString(FROM_VIDEO_ID_KEY, fromVideoId)
                    putBoolean(IS_MAIN_KEY,isMain)
                }
            }
    }

    // Copies of the video size taken in initView, so the rotation layout listener in
    // changeLandscapePlayContainer can resize the player without reading arguments again.
    var videoWidth: Int = 0
    var videoHeight: Int = 0

    /**
     * 是否放在 ShortVideoDetailActivity 里面（单独的短剧播放页），否则为主页中的短视频
     */
    internal val isSpecificShortVideo: Boolean
        get() {
            // context is the host activity, so this is true only when attached to
            // ShortVideoDetailActivity; before attach or after detach it is null and the result is
            // false.
            return context is ShortVideoDetailActivity
        }

    // True while the user drags sbVideoProgress; player progress updates then leave the bar alone
    // so the thumb doesn't jump back under the finger.
    private var seeking: Boolean = false
    // Set when the player pauses and cleared whenever the poster becomes visible again.
    private var isPaused: Boolean = false
    private var millisecondCalculator: MillisecondCalculator = MillisecondCalculator(false)
    var subEpisodeIndexDialogFragment: ShortVideoSubEpisodeIndexListDialogFragment? =
        null

    // Mirrors whether llVideoUnlockContainer is shown; onResume reads it to decide whether to open
    // the unlock flow automatically.
    var isShowUnLock = false

    // Chosen in initView: "videoPlayPage" inside the detail activity, "videoTabPage" otherwise;
    // used for page start/end and click reports.
    var PAGE_ID = ""

    // Makes eventStartPlay fire once per playback from the poster state; the poster callback sets
    // it back to true.
    private var firstPlay : Boolean = true

    // Estimated milliseconds played since the last report: the progress callback adds 100 per
    // update, and pause resets it to 0 after reporting.
    private var playTime =  0

    // The layout listener most recently added by changeLandscapePlayContainer, if any.
    private var rootLayoutChangeListener: View.OnLayoutChangeListener? = null

    override fun layoutRes(): Int = R.layout.fragment_short_video_play

    override fun viewModelClass(): Class<ShortVideoPlayViewModel> =
        ShortVideoPlayViewModel::class.java

    // Also called from onPause and the unlock bus observer, so it must be safe to run repeatedly;
    // it does nothing when the arguments hold no VideoInfo.
    override fun initView() {
        PAGE_ID = if(isSpecificShortVideo) "videoPlayPage" else "videoTabPage"
        val videoInfo = getVideoInfo() ?: return
        videoWidth = videoInfo.width
        videoHeight = videoInfo.height

        //信息
        tvVideoNameInTitle.text = videoInfo.name
        // Shows the episode position, for example index 3 of totalCount 20 gives "3/20".
        tvVideoIndexInTitle.text = "${videoInfo.index}/${videoInfo.totalCount}"
        tvVideoName.text = videoInfo.name
        tvVideoDesc.text = videoInfo.desc
        // Posted so the TextView has a Layout; a non-zero ellipsis count on the last line means
        // the description is truncated and the "more" button is needed. The safe calls cover the
        // view being gone by the time the post runs.
        tvVideoDesc.post {
            val showMoreButton = tvVideoDesc?.layout?.let {
                it.getEllipsisCount(it.lineCount - 1) > 0
            } ?: false
            llVideoMoreContainer?.visibility = if (showMoreButton) View.VISIBLE else View.GONE
        }
        ivVideoLikeState.isSelected = videoInfo.liked
        tvVideoLikeCount.text = videoInfo.likeCount.toString()
        //进度
        sbVideoProgress.max = videoInfo.duration - 200
        // The three extra bars only mirror sbVideoProgress (see onProgressChanged), so they share
        // its max and are disabled to ignore touches.
        sbVideoHiddenShowProgress.max = sbVideoProgress.max
        sbVideoHiddenShowProgress.isEnabled = false
        sbVideoObviousShowProgress.max = sbVideoProgress.max
        sbVideoObviousShowProgress.isEnabled = false
        sbVideoDragShowProgress.max = sbVideoProgress.max
        sbVideoDragShowProgress.isEnabled = false

        //封面图
        clRoot.post {
            updateVideoPlayerSize(videoInfo.width, videoInfo.height, clRoot.width, clRoot.height)
        }

        //播放器
        videoPlayer.setUp(videoInfo.url, true, videoInfo.name)
        // Runs after layout, like the description check, and puts every overlay in the state shown
        // before playback starts.
        tvVideoDesc.post {
            //初始化封面图
            ivVideoPause?.visibility = View.GONE
            sbVideoHiddenShowProgress?.visibility = View.INVISIBLE
            sbVideoObviousShowProgress?.visibility = View.INVISIBLE
            llVideoDragShowProgressContainer?.visibility = View.INVISIBLE

            // Home-tab page: never locked; the landscape button opens the detail activity instead
            // of rotating.
            if (!isSpecificShortVideo) {
                llVideoUnlockContainer?.visibility = View.GONE
                isShowUnLock = false
                titleVideoInfo?.visibility = View.GONE

                llLandscapePlayContainer?.visibility =
                    if (videoInfo.isLandscapeVideo) View.VISIBLE else View.GONE

                sbVideoProgress?.visibility = View.VISIBLE
                llVideoInfoContainer?.visibility = View.VISIBLE
                llVideoTextInfoContainer?.visibility = View.VISIBLE
                ivVideoPoster?.loadImage(videoInfo.poster, ImageOptions())

                // Passes the current seek position so the detail page continues from the same
                // point; the sixth argument is true here and false when launched on completion.
                llLandscapePlayContainer.singleClick {
                    ShortVideoDetailActivity.startActivity(
                        it.context,
                        videoInfo.videoId,
                        videoInfo.isLandscapeVideo,
                        videoInfo.subEpisodeVideoId,
                        sbVideoProgress.progress.toLong(),
                        true,
                        PAGE_ID,
                        null,
                        videoInfo.subEpisodeVideoId,
                        arguments?.getBoolean(IS_MAIN_KEY, false) ?: false
                    )
                }
            } else {
                // 短剧播放页
                if (videoInfo.viewMode.isCharge && !videoInfo.isBuy && videoInfo.url.isEmpty()) {
                    llVideoUnlockContainer?.visibility = View.VISIBLE
                    isShowUnLock = true
                    titleVideoInfo?.visibility = View.VISIBLE
                    sbVideoProgress?.visibility = View.INVISIBLE
                    llVideoInfoContainer?.visibility = View.VISIBLE
                    ivVideoPoster?.loadImage(videoInfo.poster, ImageOptions().apply { blur = true })
                } else {
                    isShowUnLock = false
                    llVideoUnlockContainer?.visibility = View.GONE
                    isShowUnLock = false
                    titleVideoInfo?.visibility = View.GONE
                    sbVideoProgress?.visibility = View.VISIBLE
                    llVideoInfoContainer?.visibility = View.GONE
                    ivVideoPoster?.loadImage(videoInfo.poster, ImageOptions())
                }

                llLandscapePlayContainer?.visibility =
                    if (videoInfo.isLandscapeVideo) View.VISIBLE else View.GONE

                llVideoTextInfoContainer?.visibility = View.INVISIBLE
                // Inside the detail page the button toggles the activity between landscape and
                // portrait; the layout listener in changeLandscapePlayContainer then resizes the
                // player.
                llLandscapePlayContainer.singleClick {
                    //切换横竖屏
                    activity?.let { activity ->
                        activity.requestedOrientation =
                            if (activity.requestedOrientation == SCREEN_ORIENTATION_LANDSCAPE) SCREEN_ORIENTATION_PORTRAIT
                            else SCREEN_ORIENTATION_LANDSCAPE
                    }
                }
            }
        }
    }

    // Runs on every onResume. The landscape button shows only for a landscape video while the
    // activity is in portrait. A one-shot layout listener is added, then clRoot is set to
    // MATCH_PARENT to force the layout pass it waits for.
    private fun changeLandscapePlayContainer() {
        llLandscapePlayContainer.visibility =
            if (activity?.requestedOrientation == SCREEN_ORIENTATION_PORTRAIT
                && getVideoInfo()?.isLandscapeVideo == true
            ) View.VISIBLE else View.GONE
        rootLayoutChangeListener?.let { clRoot.removeOnLayoutChangeListener(it) }
        clRoot.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Only a change in both right and bottom, as on rotation, triggers the resize; if
                // only one changes, the listener stays attached for a later pass.
                if (oldRight != right && oldBottom != bottom) {
                    updateVideoPlayerSize(
                        videoWidth,
                        videoHeight,
                        clRoot.width,
                        clRoot.height
                    )
                    clRoot.removeOnLayoutChangeListener(this)
                }
            }
        }.also { rootLayoutChangeListener = it })
        clRoot.updateLayoutParams {
            width = ConstraintLayout.LayoutParams.MATCH_PARENT
            height = ConstraintLayout.LayoutParams.MATCH_PARENT
        }
    }

    // Does nothing without VideoInfo; every handler below captures this videoInfo instance, so
    // like changes made in place are seen by the other handlers.
    override fun initListener() {
        val videoInfo = getVideoInfo() ?: return

        // Null when there is no context; the touch listener then still consumes events but does
        // nothing.
        val gestureDetector = context?.let {
            GestureDetectorCompat(it, object : GestureDetector.SimpleOnGestureListener() {

                // Time of the last double tap, used to ignore a single-tap confirmation that
                // arrives within 1000 ms of it.
                private var lastTriggerDoubleTapTime = 0L
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    LogHelper.d("ShortVideoPlayFragment", "触发双击")
                    lastTriggerDoubleTapTime = SystemClock.elapsedRealtime()
                    // Guests are sent to login and get neither the animation nor a like.
                    if (!isLogin()) {
                        LoginActivity.startActivity(context)
                        return true
                    }
                    //点赞
                    val lavLike = LottieAnimationView(context)
                    lavLike.setAnimation(R.raw.anim_video_like)
                    val size = dpToPx(65f).toInt()
                    // The 65 dp animation is centred on the tap by subtracting half its size from
                    // the touch coordinates in clRoot. For example, with a size of 195 px and a tap at
                    // x=500, marginStart becomes 403.
                    clRoot.addView(lavLike, ConstraintLayout.LayoutParams(size, size).apply {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        topMargin = e.y.toInt() - size / 2
                        marginStart = e.x.toInt() - size / 2
                    })
                    lavLike.playAnimation()
                    lavLike.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        // Each double tap adds a new view, so it has to be removed when its
                        // animation finishes; the safe call covers the view hierarchy being gone.
                        override fun onAnimationEnd(animation: Animator) {
                            //动画结束后移除点赞动画
                            clRoot?.removeView(lavLike)
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    // A double tap only likes and never unlikes; performClick runs the like
                    // handler, which toggles the state, updates the count, calls the view model
                    // and reports the click.
                    if (!videoInfo.liked) {
                        ivVideoLikeState?.performClick()
                    }
                    return true
                }


                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    // Single taps within 1000 ms after a double tap are ignored, so a like gesture
                    // doesn't also toggle playback.
                    if (SystemClock.elapsedRealtime() - lastTriggerDoubleTapTime < 1000) {
                        return super.onSingleTapUp(e)
                    }
                    LogHelper.d("ShortVideoPlayFragment", "触发单击")

                    // The pause icon is visible only while paused (see the pause and start
                    // callbacks), so it decides whether this tap resumes or pauses.
                    if (ivVideoPause.visibility == View.VISIBLE) {
                        videoPlayer.start()
                    } else {
                        videoPlayer.pause()
                    }
                    return super.onSingleTapUp(e)
                }
            })

        }
        // Always returns true, so clRoot consumes every touch it receives and all taps go through
        // the gesture detector.
        clRoot.setOnTouchListener { _, event ->
            gestureDetector?.onTouchEvent(event)
            return@setOnTouchListener true
        }

        //播放器
        videoPlayer.onVideoPosterVisible = { visible ->
            LogHelper.d("ShortVideoPlayFragment", "onVideoPosterVisible: $visible")
            // The pause icon is hidden while the poster shows, so the poster state never shows
            // both.
            ivVideoPoster?.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                //默认状态下，不允许封面图显示的时候展示暂停按钮
                ivVideoPause?.visibility = View.GONE
            }
            //需要从指定进度开始播放
            if (videoInfo.currentPlayProgress != 0L) {
                videoPlayer?.seekTo(videoInfo.currentPlayProgress)
                videoInfo.currentPlayProgress = 0L
            }

            // The poster showing again means playback returned to its initial state, so the start
            // report and the play-time counter begin again.
            if(visible) {
                firstPlay = true
                playTime = 0
                isPaused = false
            }
        }

        videoPlayer.onVideoStart = {
            LogHelper.d("ShortVideoPlayFragment", "onVideoStart")
            // Stops playback in PlayManager before the video plays.
            PlayManager.pause()
            llVideoUnlockContainer.visibility = View.GONE
            isShowUnLock = false
            titleVideoInfo.visibility = View.GONE
            ivVideoPause.visibility = View.GONE
            sbVideoProgress.visibility = View.VISIBLE
            sbVideoHiddenShowProgress.visibility = View.VISIBLE
            sbVideoObviousShowProgress.visibility = View.INVISIBLE
            llVideoDragShowProgressContainer.visibility = View.INVISIBLE

            if (!isSpecificShortVideo) {
                llVideoInfoContainer.visibility = View.VISIBLE
                llVideoTextInfoContainer.visibility = View.VISIBLE
            } else {
                llVideoInfoContainer.visibility = View.GONE
                llVideoTextInfoContainer.visibility = View.INVISIBLE
            }

            // Play history is uploaded with the seek-bar position on start, pause and completion.
            mViewModel.fetchUploadUserShortVideoPlayHistory(
                videoInfo.videoId,
                videoInfo.subEpisodeVideoId,
                sbVideoProgress.progress
            )

            // firstPlay stays false until the poster shows again, so resuming after a pause
            // doesn't send a second start report.
            if(firstPlay) {
                firstPlay = false

                ReportDataHelper.reportEvent(
                    "eventStartPlay", StartPlayReportData(
                        "video",
                        videoInfo.dramaNameCn,
                        videoInfo.dramaSubsetNameCn,
                        videoInfo.index.toString(),
                        videoInfo.viewMode.isCharge,
                        videoInfo.totalCount.toString(),
                    )
                )
            }
        }
        // Pause shows the pause icon and the larger progress bar; in the detail page it also
        // brings back the title and info panels.
        videoPlayer.onVideoPause = {
            LogHelper.d("ShortVideoPlayFragment", "onVideoPause")
            llVideoUnlockContainer.visibility = View.GONE
            isShowUnLock = false
            ivVideoPause.visibility = View.VISIBLE
            sbVideoProgress.visibility = View.VISIBLE
            sbVideoHiddenShowProgress.visibility = View.INVISIBLE
            sbVideoObviousShowProgress.visibility = View.VISIBLE
            llVideoDragShowProgressContainer.visibility = View.INVISIBLE

            if (!isSpecificShortVideo) {
                titleVideoInfo.visibility = View.GONE
                llVideoInfoContainer.visibility = View.VISIBLE
                llVideoTextInfoContainer.visibility = View.VISIBLE
            } else {
                titleVideoInfo.visibility = View.VISIBLE
                llVideoInfoContainer.visibility = View.VISIBLE
                llVideoTextInfoContainer.visibility = View.INVISIBLE
            }

            mViewModel.fetchUploadUserShortVideoPlayHistory(
                videoInfo.videoId,
                videoInfo.subEpisodeVideoId,
                sbVideoProgress.progress
            )

            // 暂停事件上报 播放时长清零
            ReportDataHelper.reportEvent(
                "eventEndPlay", EndPlayReportData(
                    "video",
                    videoInfo.dramaNameCn,
                    videoInfo.dramaSubsetNameCn,
                    videoInfo.index.toString(),
                    playTime.toString(),
                    videoInfo.viewMode.isCharge,
                    false,
                    videoInfo.totalCount.toString()
                )
            )
            playTime = 0
            isPaused = true
        }
        // Progress arrives in milliseconds and drives sbVideoProgress, which in turn updates the
        // mirror bars and the time text.
        videoPlayer.onProgressUpdate = { progress ->
            LogHelper.v("ShortVideoPlayFragment", "onProgressUpdate: $progress")
            if (!seeking) {
                sbVideoProgress?.progress = progress.toInt()
            }
            // Adds a fixed 100 per update; for example, 50 updates give a playTime of 5000.
            playTime += 100
        }

        videoPlayer.onVideoBuffering = {
            LogHelper.d("ShortVideoPlayFragment", "onVideoBuffering")
        }

        // The player tag counts retries, with null or non-numeric read as 0. An even count is
        // raised to odd and playback restarts. For example, the first error moves 0 to 1 and
        // retries, and a second error sees 1 and stops.
        videoPlayer.onVideoError = {
            LogHelper.d("ShortVideoPlayFragment", "onVideoError")
            //出错时只重试一次
            var currentTag = (videoPlayer.tag?.toString()?.toIntOrNull() ?: 0)
            if (currentTag % 2 == 0) {
                videoPlayer.tag = ++currentTag
                videoPlayer.start()
            }
        }
        videoPlayer.onVideoComplete = {
            LogHelper.d("ShortVideoPlayFragment", "onVideoComplete")

            // In the detail page the parent list moves to the next episode; the safe cast does
            // nothing if the parent is another type.
            if(isSpecificShortVideo) {
                (parentFragment as? ShortVideoListFragment)?.switchToNextVideo()
            } else {
                // While the episode list dialog is open, the home-tab video replays instead of
                // opening the detail page behind the dialog.
                if(subEpisodeIndexDialogFragment?.dialog?.isShowing.orDef()){
                    videoPlayer.start()
                } else {
                    // The sixth argument is false here, where the click handler passes true; the
                    // rest matches the landscape-button launch.
                    ShortVideoDetailActivity.startActivity(
                        videoPlayer.context,
                        videoInfo.videoId,
                        videoInfo.isLandscapeVideo,
                        videoInfo.subEpisodeVideoId,
                        sbVideoProgress.progress.toLong(),
                        false,
                        PAGE_ID,
                        null,
                        videoInfo.subEpisodeVideoId,
                        arguments?.getBoolean(IS_MAIN_KEY,false) ?: false
                    )
                }
            }


            mViewModel.fetchUploadUserShortVideoPlayHistory(
                videoInfo.videoId,
                videoInfo.subEpisodeVideoId,
                sbVideoProgress.progress
            )

            ReportDataHelper.reportEvent(
                "eventEndPlay", EndPlayReportData(
                    "video",
                    videoInfo.dramaNameCn,
                    videoInfo.dramaSubsetNameCn,
                    videoInfo.index.toString(),
                    playTime.toString(),
                    videoInfo.viewMode.isCharge,
                    true,
                    videoInfo.totalCount.toString()
                )
            )
        }

        //头部
        ivBack.singleClick {
            // In landscape, back runs the landscape button, which rotates to portrait, instead of
            // finishing the activity.
            //如果当前是横屏，返回键则修改成全屏按钮
            if (activity?.requestedOrientation == SCREEN_ORIENTATION_LANDSCAPE) {
                llLandscapePlayContainer.performClick()
            } else {
                (context as? Activity)?.finish()
            }
        }

        // Unlocking is delegated to the parent list fragment together with this player; nothing
        // happens if the parent is another type.
        llVideoUnlockContainer.singleClick {
            (parentFragment as? ShortVideoListFragment)?.showUnlockVideoDialog(videoInfo, videoPlayer)
        }

        //点赞
        ivVideoLikeState.singleClick {
            context?.let {
                if (!isLogin()) {
                    LoginActivity.startActivity(it)
                } else {
                    videoInfo.liked = !videoInfo.liked
                    videoInfo.likeCount =
                        if (videoInfo.liked) videoInfo.likeCount + 1 else videoInfo.likeCount - 1
                    ivVideoLikeState.isSelected = videoInfo.liked
                    tvVideoLikeCount.text = videoInfo.likeCount.toString()
                    mViewModel.fetchLikeOrDislikeSubEpisodeVideo(
                        videoInfo.videoId,
                        videoInfo.subEpisodeVideoId,
                        videoInfo.liked
                    )
                }
            }
            reportEventClickData("like",videoInfo)
        }

        //剧集选集
        ivVideoChoosePlaylist.singleClick(SubEpisodeIndexClick(videoInfo, this))
        //分享
        ivVideoShare.singleClick {
            // The two share targets differ only in the isFriend flag passed to startShare.
            val dialog = ShareDialogFragment.newInstance()

            dialog.onClickShareToFriend = { startShare(true, videoInfo) }
            dialog.onClickShareToFriendCircle = { startShare(false, videoInfo) }

            dialog.show(childFragmentManager)

            reportEventClickData("share",videoInfo)
        }

        // Every change, from the user or from the player, is copied to the three mirror bars and
        // the time label.
        sbVideoProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                LogHelper.e("progress: ${seekBar.progress}")
                sbVideoHiddenShowProgress.progress = seekBar.progress
                sbVideoObviousShowProgress.progress = seekBar.progress
                sbVideoDragShowProgress.progress = seekBar.progress
                // The formatter is set to the max first and then to the progress, so the order of
                // reads matters: each text is read right after its value is set.
                millisecondCalculator.millisecond = seekBar.max
                val totalDuration =
                    "${millisecondCalculator.hourText}:${millisecondCalculator.minuteText}:${millisecondCalculator.secondText}"
                millisecondCalculator.millisecond = seekBar.progress
                val currentDuration =
                    "${millisecondCalculator.hourText}:${millisecondCalculator.minuteText}:${millisecondCalculator.secondText}"
                // The current time is shown plainly, followed by the total in grey, for example
                // "00:01:05 / 00:02:00".
                val progessColorText = "$currentDuration<font color='#999999'> / $totalDuration<font/>"
                tvVideoProgress.text = HtmlCompat.fromHtml(progessColorText, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            // While dragging, only the drag container is shown, and seeking stops player progress
            // from moving the thumb.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                sbVideoHiddenShowProgress.visibility = View.INVISIBLE
                sbVideoObviousShowProgress.visibility = View.INVISIBLE
                llVideoDragShowProgressContainer.visibility = View.VISIBLE
                if (!isSpecificShortVideo) {
                    titleVideoInfo.visibility = View.GONE
                    llVideoInfoContainer.visibility = View.GONE
                    llVideoTextInfoContainer.visibility = View.INVISIBLE
                } else {
                    titleVideoInfo.visibility = View.GONE
                    llVideoInfoContainer.visibility = View.GONE
                    llVideoTextInfoContainer.visibility = View.INVISIBLE
                }

                seeking = true
            }

            // Restores the overlay for the current play state: the thin bar while playing, the
            // thick bar and, in the detail page, the title and info while paused.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // isInPlayingState holds while paused too, so the paused state is ruled out here.
                val isInPlayingState = videoPlayer.isInPlayingState && videoPlayer.currentState != GSYVideoView.CURRENT_STATE_PAUSE
                sbVideoHiddenShowProgress.visibility = if(isInPlayingState) View.VISIBLE else View.INVISIBLE
                sbVideoObviousShowProgress.visibility = if(!isInPlayingState) View.VISIBLE else View.INVISIBLE
                llVideoDragShowProgressContainer.visibility = View.INVISIBLE
                if (!isSpecificShortVideo) {
                    titleVideoInfo.visibility = View.GONE
                    llVideoInfoContainer.visibility = View.VISIBLE
                    llVideoTextInfoContainer.visibility = View.VISIBLE
                } else {
                    titleVideoInfo.visibility = if (!isInPlayingState) View.VISIBLE else View.GONE
                    llVideoInfoContainer.visibility = if (!isInPlayingState) View.VISIBLE else View.GONE
                    llVideoTextInfoContainer.visibility = View.INVISIBLE
                }

                // Cleared before the seek, so progress updates from the new position are shown at
                // once.
                seeking = false
                videoPlayer.seekTo(seekBar.progress.toLong())
            }
        })

        //展开
        llVideoMoreContainer.singleClick {
            // Expands the description to 7 lines; tapping the text when it has exactly 7 lines
            // collapses it back to 3 and shows the button again.
            tvVideoDesc.maxLines = 7
            llVideoMoreContainer.visibility = View.GONE
        }
        tvVideoDesc.singleClick {
            if (tvVideoDesc.maxLines == 7) {
                tvVideoDesc.maxLines = 3
                llVideoMoreContainer.visibility = View.VISIBLE
            }
        }
    }

    // Bus events are received only while the lifecycle owner is active.
    override fun initObserver() {
        Bus.observe<Boolean>("short_video_unlock_state_reset")
            .observe(this,{
                // A locked detail page rebuilds its overlay through initView when the unlock state
                // resets; playback restarts only if the fragment is resumed.
                if (isSpecificShortVideo && llVideoUnlockContainer.visibility == View.VISIBLE) {
                    //刷新当前页面显示相关内容
                    initView()
                }
                if (isResumed){
                    videoPlayer.start()
                }
            })
    }

    // Opens the unlock flow before super.onResume while the page is locked and lazyLoaded is still
    // false.
    override fun onResume() {
        if(isSpecificShortVideo && !lazyLoaded && isShowUnLock){
            llVideoUnlockContainer.performClick()
        }
        super.onResume()
        changeLandscapePlayContainer()
        //继续播放视频
        videoPlayer?.start()
        ReportDataHelper.onPageStart(PAGE_ID)
    }
    // Leaving the page pauses playback, moves the bar to 0 and rebuilds the idle overlay through
    // initView, then reports the visit with the page, event and video it came from ("0" when
    // absent).
    override fun onPause() {
        super.onPause()
        videoPlayer.pause()
        //重置播放位置
        sbVideoProgress.progress = 0
        initView()

        ReportDataHelper.onPageEnd(PAGE_ID)

        ReportDataHelper.reportEvent(
            "eventPageVisit", PageLeaveReportData(
                PAGE_ID,
                "短剧播放页",
                pageInTime.toString(),
                System.currentTimeMillis().toString(),
                arguments?.getString(FROM_PAGE_ID_KEY) ?: "0",
                arguments?.getString(FROM_EVENT_ID_KEY) ?: "0",
                arguments?.getString(FROM_VIDEO_ID_KEY) ?: "0",
                "0"
            )
        )
    }

    // Sends a play-page click report, such as "like" or "share", with the episode's drama names
    // and index.
    internal fun reportEventClickData(clickType : String,videoInfo : VideoInfo) {
        ReportDataHelper.reportEvent(
            "eventPlayPageClick", PlayPageClickReportData (
                clickType,
                "video",
                videoInfo.dramaNameCn,
                videoInfo.dramaSubsetNameCn,
                videoInfo.index.toString()
            )
        )
    }


    // The player is released together with the view; later callbacks would reach views that no
    // longer exist.
    override fun onDestroyView() {
        super.onDestroyView()
        videoPlayer.release()
    }

    /**
     * 按视频宽高比在容器内等比适配播放器与封面图的尺寸
     */
    private fun updateVideoPlayerSize(
        videoWidth: Int,
        videoHeight: Int,
        containerWidth: Int,
        containerHeight: Int
    ) {
        // A zero video or container size would divide by zero or produce a zero-size player, so
        // sizing is skipped, for example before layout.
        if (videoWidth == 0 || videoHeight == 0 || containerWidth == 0 || containerHeight == 0) {
            return
        }
        // First fits the width. For example, a 1080x1920 video in a 1080x2000 container gives a
        // height of 1920, which fits, so the size is 1080x1920.
        val newVideoHeight = (containerWidth / videoWidth.toFloat() * videoHeight.toFloat()).toInt()
        // If the fitted height is too tall, it fits the height instead. For example, in a
        // 1080x1800 container the width becomes 1800/1920*1080, which is 1012, giving 1012x1800.
        val (newVideoWidth, confirmVideoHeight) = if (newVideoHeight > containerHeight) {
            val newVideoWidth = (containerHeight / videoHeight.toFloat() * videoWidth.toFloat()).toInt()
            newVideoWidth to containerHeight
        } else {
            containerWidth to newVideoHeight
        }
        videoPlayer?.updateLayoutParams<ConstraintLayout.LayoutParams> {
            width = newVideoWidth
            height = confirmVideoHeight
        }

        ivVideoPoster?.updateLayoutParams<ConstraintLayout.LayoutParams> {
            width = newVideoWidth
            height = confirmVideoHeight
        }
    }

    // Returns null when there are no arguments or no entry; API 33 and above use the typed
    // getParcelable overload, older versions the generic one.
    private fun getVideoInfo() = arguments?.run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable(VIDEO_INFO_KEY,VideoInfo::class.java)
        } else {
            getParcelable<VideoInfo>(VIDEO_INFO_KEY)
        }
    }

    // Shares the episode as a web link with its name, URL and poster; isFriend is true for a
    // friend and false for the circle target.
    internal fun startShare(isFriend: Boolean,videoInfo : VideoInfo) {
        SadaApplication.wxApi.shareWeb(
            videoInfo.name,
            "",
            videoInfo.shareUrl,
            videoInfo.poster,
            isFriend
        )
    }
}
