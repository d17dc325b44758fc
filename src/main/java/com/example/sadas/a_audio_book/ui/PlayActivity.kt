/*
 * Drives the audiobook playback screen, turning shared player state from PlayManager into the
 * header, seek bar, play buttons, counts and episode banner, and sending user actions back to
 * PlayManager or the view model. The usual order is initView, which builds the description and
 * optional comment tabs, then initData, which makes the view model load the media. The code also
 * sets up listeners and observers, and onPageLoadSuccess binds to the player's LiveData once
 * loading succeeds. Event-bus observers keep like, collect and play counts current after changes
 * made elsewhere. A one-time guide queue, the keyboard placeholder and page or click analytics run
 * alongside.
 */
package com.example.sadas.a_audio_book.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.SadaApplication
import com.example.sadas.a_audio_book.dialog.AudioBookChapterListDialog
import com.example.sadas.a_audio_book.dialog.ChooseTimeOffDialogFragment
import com.example.sadas.a_audio_book.dialog.PlayMoreOperateDialogFragment
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_audio_book.viewmodel.PlayViewModel
import com.example.sadas.a_ttadv.request.TTAdManagerHolder
import com.example.sadas.a_ttadv.request.advQueue
import com.example.sadas.a_ttadv.request.loadNativeAd
import com.example.sadas.base.BaseFragmentPagerAdapter
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.dialog.CustomTimeOffDialogFragment
import com.example.sadas.dialog.PrivacyPolicyAgreeDialogFragment
import com.example.sadas.dialog.ShareDialogFragment
import com.example.sadas.entity.GuideInfo
import com.example.sadas.entity.MediaSubEpisodeInfo
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.hideSoftInput
import com.example.sadas.ext.needHideSoftInput
import com.example.sadas.ext.shareWeb
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.PlayPageClickReportData
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.enableCommentModule
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.isLogin
import com.example.sadas.ui.feedback.FeedbackActivity
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.Bus
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.MillisecondCalculator
import com.example.sadas.utils.ToastUtils
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.putSpValue
import com.example.sadas.utils.loadImage
import com.lzx.starrysky.utils.orDef
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import kotlinx.android.synthetic.main.activity_play.*

class PlayActivity : BaseVmActivity<PlayViewModel>() {

    // Intent extra keys shared by startActivity, which writes them, and by the lifecycle methods
    // that read them back; PAGE_ID tags the page-start, page-end and page-visit reports.
    companion object {
        private const val MEDIA_ID_KEY = "media_id_key"
        private const val SUB_EPISODE_ID_KEY = "sub_episode_id_key"
        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_EVENT_ID_KEY = "from_event_id_key"
        private const val FROM_AUDIO_ID_KEY = "from_audio_id_key"
        private const val IS_BOOK_START_KEY = "is_book_start_key"
        const val PAGE_ID = "audioPlayPage"

        /**
         * Finishes every open play activity before launching, so at most one play screen stays on
         * the stack. When context is null, the old screens are still finished but no new one
         * starts.
         */
        fun startActivity(
            context: Context?,
            mediaResourceId: String,
            subEpisodeResourceId: String?,
            fromPageId: String?,
            fromEventId: String?,
            fromAudioId: String?,
            isBookStart: Boolean = false,
        ) {
            SadaActivityManager.finishAllPlayActivity()
            context?.run {
                startActivity(Intent(this, PlayActivity::class.java).apply {
                    // 特殊 id 表示打开当前正在播放的媒体
                    putExtra(
                        MEDIA_ID_KEY,
                        if (mediaResourceId == "-1008323") PlayManager.currentPlayMediaId else mediaResourceId
                    )
                    putExtra(SUB_EPISODE_ID_KEY, subEpisodeResourceId)
                    putExtra(FROM_PAGE_ID_KEY, fromPageId)
                    putExtra(FROM_EVENT_ID_KEY, fromEventId)
                    putExtra(FROM_AUDIO_ID_KEY, fromAudioId)
                    putExtra(IS_BOOK_START_KEY, isBookStart)
                })
            }
        }
    }

    override fun layoutRes(): Int = R.layout.activity_play

    override fun viewModelClass(): Class<PlayViewModel> = PlayViewModel::class.java

    private var seekBarIsDragging = false

    // Read from the intent in initView. When true, onDestroy pauses playback, so playback started
    // from this screen stops when the screen closes.
    var isBookStart = false

    // FIFO queue of guides still to show. Only addGuideInfo adds to it, and only displayNextGuide
    // removes from it, one guide at a time.
    private val waitDisplayGuideList = arrayListOf<GuideInfo>()

    // Reused for both the current-position and total-duration labels. Its millisecond value is set
    // right before each read, so the two uses do not clash.
    private val millisecondCalculator = MillisecondCalculator(false)

    override fun initView() {
        isBookStart = intent.getBooleanExtra(IS_BOOK_START_KEY, false)
        changeStatusBarDarkMode(true)
        llCommentInputContainer.visibility =
            if (enableCommentModule) View.VISIBLE else View.GONE
        // Tab pages and titles must stay in the same order: index 0 is the description and index 1
        // is the comments. Other code depends on index 1 meaning comments, including the tab click
        // report, the focus jump to page 1 and updateMediaContentHeight.
        vpMediaContent.adapter = BaseFragmentPagerAdapter(
            supportFragmentManager,
            if (enableCommentModule) {
                listOf(
                    PlayDescFragment.newInstance(intent.getStringExtra(MEDIA_ID_KEY) ?: ""),
                    PlayCommentFragment.newInstance(intent.getStringExtra(MEDIA_ID_KEY) ?: "")
                )
            } else {
                listOf(
                    PlayDescFragment.newInstance(intent.getStringExtra(MEDIA_ID_KEY) ?: "")
                )
            },
            if (enableCommentModule) {
                listOf(
                    getString(R.string.introduction_text),
                    getString(R.string.comment_text)
                )
            } else {
                listOf(
                    getString(R.string.introduction_text)
                )
            }
        )
        // A limit of 2 keeps both pages alive, so the comment fragment can report its content
        // height when updateMediaContentHeight asks for it.
        vpMediaContent.offscreenPageLimit = 2
        stlMediaContentTab.setViewPager(vpMediaContent)
        updateTabUI()
    }

    // An empty string stands in for missing extras. pageStateErrorRetryAction calls this method
    // again to retry loading.
    override fun initData() {
        mViewModel.init(
            intent.getStringExtra(MEDIA_ID_KEY) ?: "",
            intent.getStringExtra(SUB_EPISODE_ID_KEY) ?: ""
        )
    }

    // Called again each time the current sub-episode changes, when the short-video module is on.
    // If the view model's callback returns true, the privacy dialog shows first until the
    // agreement is saved. After that, a native ad fills advContainer, but only if the ad SDK has
    // started. Otherwise a toast shows and the SDK is initialised, so a later call can load the
    // ad.
    private fun adSwitch() {
        mViewModel.adSwitch(1, 1) {
            if (it) {
                if (!getSpValue("agree_privacy_policy_key", false)) {
                    val dialog = PrivacyPolicyAgreeDialogFragment.newInstance()
                    dialog.show(supportFragmentManager)
                } else {
                    if (advIsStartSuccess.value == true) {
                        loadNativeAd(this, { view ->
                            findViewById<FrameLayout>(R.id.advContainer).run {
                                // Old ad views are cleared first so repeated loads do not stack. A
                                // null view leaves the container empty but does not change its
                                // visibility.
                                removeAllViews()
                                if (view != null) {
                                    addView(view)
                                    visibility = View.VISIBLE
                                }
                            }
                        }, {
                        }, 300)
                    } else {
                        ToastUtils.showToast(
                            this,
                            getStringCompat(R.string.be_acquiring_adv_text)
                        )
                        TTAdManagerHolder.init(this)
                    }
                }
            }
        }
    }

    override fun initObserver() {
        // 播放量累计
        Bus.observe<Boolean>("media_play_count_added", this) {
            // Reads from PlayManager's current sub-episode rather than the event payload, so the
            // label always shows the shared state.
            tvPlayCount.text = PlayManager.currentPlayMediaSubEpisodeInfo.value?.playCount.toString()
        }
        // 喜欢
        listOf("media_sub_episode_like_success", "media_sub_episode_dislike_success").forEach { key ->
            Bus.observe<String>(key, this) {
                ivLikeState.isSelected = PlayManager.currentPlayMediaSubEpisodeInfo.value?.liked.orDef()
                tvLikeCount.text = PlayManager.currentPlayMediaSubEpisodeInfo.value?.likeCount.toString()
            }
        }
        // 收藏
        listOf("media_collect_success", "media_un_collect_success").forEach { key ->
            Bus.observe<String>(key, this) {
                ivCollectState.isSelected = PlayManager.currentPlayMediaSubEpisodeInfo.value?.collected.orDef()
                tvCollectStateText.text = getString(
                    if (PlayManager.currentPlayMediaSubEpisodeInfo.value?.collected.orDef()) {
                        R.string.collect_text
                    } else {
                        R.string.not_collect_text
                    }
                )
            }
        }
        // Switching series reloads the view model with the new media id and no sub-episode. Its
        // click is reported before the switch, while the current sub-episode is still the old one.
        Bus.observe<String>("select_audio_book_series", this) {
            reportEventClickData("series")
            mViewModel.init(it, "")
        }
    }

    override fun initListener() {
        clRoot.viewTreeObserver?.addOnGlobalLayoutListener(keyboardListener)
        listOf(ivCloseNormal, ivCloseScroll).forEach {
            it.singleClick {
                finish()
            }
        }
        listOf(ivWechatShare, llShareContainer).forEach {
            it.singleClick {
                val dialog = ShareDialogFragment.newInstance()
                dialog.onClickShareToFriend = {
                    startShare(true)
                }
                dialog.onClickShareToFriendCircle = {
                    startShare(false)
                }
                dialog.show(supportFragmentManager)
                reportEventClickData("share")
            }
        }
        // The title fades over the first 300 px of scroll. For example, at scrollY 150 the alpha
        // is 0.5, so the normal title is half faded and the status bar is still light. Past 150
        // px, the dark status bar mode is turned on.
        cslContent.setOnVerticalScrollChangeListener { scrollView, scrollY, oldScrollY, maxScrollHeight ->
            val alphaNumber = scrollY / 300f
            titleNormalState.alpha = 1 - alphaNumber
            titleScrollState.alpha = alphaNumber
            changeStatusBarDarkMode(alphaNumber > 0.5f)
        }
        cslContent.setOnStickyChangeListener { child, sticky ->
            flTabContainer.setBackgroundResource(if (child == null) {
                R.drawable.shape_border_bottom_bg_color_three
            } else {
                R.drawable.shape_solid_transparent
            })
        }
        // Posted so the sizes are read after layout, when heights and the thumb offset are known.
        // For example, a thumbOffset of 20 px gives 30 px margins, which line the time labels up
        // with the thumb's range.
        cslContent.post {
            cslContent.stickyOffset = titleNormalState.height
            (tvCurrentProgressTime.layoutParams as LinearLayout.LayoutParams)
                .run {
                    marginStart = (sbPlayProgress.thumbOffset * 1.5f).toInt()
                    tvCurrentProgressTime.layoutParams = this
                }
            (tvMaxProgressTime.layoutParams as LinearLayout.LayoutParams)
                .run {
                    marginEnd = (sbPlayProgress.thumbOffset * 1.5f).toInt()
                    tvMaxProgressTime.layoutParams = this
                }
        }
        sbPlayProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // 缓冲动画跟随进度移动
                (lavAudioBuffering.layoutParams as ConstraintLayout.LayoutParams).run {
                    // Keeps the buffering animation over the thumb. For example, with width 600,
                    // thumbOffset 20 and progress 500 of max 1000: 0.5 × (600 − 60) = 270, plus
                    // 10, gives 280 px.
                    val leftMargin =
                        ((progress / seekBar.max.toDouble()) * (seekBar.width - seekBar.thumbOffset * 3)).toInt() + seekBar.thumbOffset / 2
                    this.leftMargin = leftMargin
                    lavAudioBuffering.layoutParams = this
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While this flag is set, playProgress updates do not move the thumb. This stops
                // playback updates from fighting the user's drag.
                seekBarIsDragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekBarIsDragging = false
                // Seeking happens only when the drag ends, using the progress value the user
                // released on.
                PlayManager.seekTo(seekBar.progress.toLong())
            }
        })
        llLikeContainer.singleClick {
            if (!isLogin()) {
                LoginActivity.startActivity(this)
            } else {
                PlayManager.likeOrDislikeCurrentPlayMediaSubEpisode()
            }
            // The click is reported whether or not the user was logged in.
            reportEventClickData("like")
        }
        llCollectContainer.singleClick {
            if (!isLogin()) {
                LoginActivity.startActivity(this)
            } else {
                PlayManager.collectOrUnCollectCurrentMedia()
            }
            reportEventClickData("collect")
        }
        llChoosePlaylistContainer.singleClick {
            AudioBookChapterListDialog.newInstance(mViewModel.mediaId)
                .apply {
                    onSubEpisodeClickListener = { subEpisodeId, _, _ ->
                        PlayManager.startPlay(subEpisodeId)
                    }
                }.show(supportFragmentManager)
            reportEventClickData("select")
        }
        ivPlayPrev.singleClick {
            PlayManager.playPrev()
        }
        ivPlayNext.singleClick {
            PlayManager.playNext()
        }
        // The selection is flipped first, and then the new value picks the call: cleared calls
        // restorePlay, set calls pause. The playState observer later sets the selection again from
        // the real state.
        ivPlayPauseOrStart.singleClick {
            ivPlayPauseOrStart.isSelected = !ivPlayPauseOrStart.isSelected
            if (!ivPlayPauseOrStart.isSelected) {
                PlayManager.restorePlay()
            } else {
                PlayManager.pause()
            }
        }
        ivMoreOperate.singleClick {
            PlayMoreOperateDialogFragment.newInstance()
                .apply {
                    onFeedbackClickListener = {
                        FeedbackActivity.startActivity(
                            this@PlayActivity,
                            mViewModel.mediaId,
                            PlayManager.currentPlayMediaSubEpisodeInfo.value?.id ?: ""
                        )
                    }
                }.show(supportFragmentManager)
            reportEventClickData("more")
        }
        ivTime.singleClick {
            ChooseTimeOffDialogFragment.newInstance()
                .apply {
                    // A custom duration comes from a second dialog and is passed to stopByTimedOff
                    // with true. Preset choices pass false.
                    onCustomTimeOffClickListener = {
                        CustomTimeOffDialogFragment.newInstance().run {
                            onChooseTimeToOff = {
                                PlayManager.stopByTimedOff(it, true)
                            }
                            show(this@PlayActivity.supportFragmentManager)
                        }
                    }
                    onChooseTimeToOff = {
                        PlayManager.stopByTimedOff(it, false)
                    }
                }.show(supportFragmentManager)
            reportEventClickData("fixed")
        }
        // Index 1 is the comment tab, so only that tab click is reported.
        stlMediaContentTab.setOnTabClickListener {
            vpMediaContent.currentItem = it
            if (1 == it) {
                reportEventClickData("comment")
            }
        }
        vpMediaContent.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // The height is recomputed on every page change, because the description page uses a
            // fixed height and the comment page uses the fragment's content height.
            override fun onPageSelected(position: Int) {
                updateTabUI()
                updateMediaContentHeight()
            }
        })
        // The input is published, then the keyboard is hidden, focus is cleared and the field is
        // emptied. Returning false leaves the action to the IME's default handling.
        etCommentInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                reportEventClickData("sendComment")
                mViewModel.fetchPublishComment(mViewModel.mediaId, etCommentInput.text.toString())
                etCommentInput.hideSoftInput()
                etCommentInput.clearFocus()
                etCommentInput.setText("")
            }
            false
        }
        // Focusing the input scrolls the tab strip to just under the title and jumps to the
        // comment page. If the user is logged out, focus and the keyboard are dropped again and
        // the login screen opens instead.
        etCommentInput.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                reportEventClickData("write")
                cslContent.scrollToChildWithOffset(
                    flTabContainer,
                    titleNormalState.height
                )
                vpMediaContent.setCurrentItem(1, false)
                if (!isLogin()) {
                    etCommentInput.hideSoftInput()
                    etCommentInput.clearFocus()
                    LoginActivity.startActivity(this)
                }
            }
        }
        llReadOriginal.singleClick {
            reportEventClickData("read")
            ReadOriginalActivity.startActivity(this, mViewModel.mediaId)
        }
        updateMediaContentHeight()
    }

    // 键盘弹出时用占位 View 顶起评论输入框
    private val keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
        // The placeholder height is how far the visible window frame ends above the root's bottom.
        // For example, a root of 2000 px with a visible bottom at 1200 px gives an 800 px spacer,
        // which pushes the input above the keyboard. A height of zero or less hides the spacer.
        try {
            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)
            val currentViewPlaceHolderHeight = clRoot.height - r.bottom
            // Layout callbacks fire often. Skipping unchanged heights avoids setting layout params
            // again, which would trigger another layout pass.
            if (prevViewPlaceHolderHeight == currentViewPlaceHolderHeight) {
                return@OnGlobalLayoutListener
            }
            prevViewPlaceHolderHeight = currentViewPlaceHolderHeight
            if (currentViewPlaceHolderHeight > 0) {
                viewKeyboardSpace.run {
                    layoutParams = layoutParams.apply {
                        height = currentViewPlaceHolderHeight
                    }
                    viewKeyboardSpace.visibility = View.VISIBLE
                }
            } else {
                viewKeyboardSpace.visibility = View.GONE
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // Starts at -1, which a real measurement does not match, so the first callback always applies
    // a height.
    private var prevViewPlaceHolderHeight = -1

    override fun providePageStateContainer(): View = clRoot

    // Starts the sub-episode named in the intent only when one was given. Otherwise, whatever
    // PlayManager already has keeps playing.
    override fun onPageLoadSuccess() {
        intent.getStringExtra(SUB_EPISODE_ID_KEY).run {
            if (!isNullOrEmpty()) {
                PlayManager.startPlay(this!!)
            }
        }
        // On each sub-episode change, the UI is rebuilt, and prev or next is turned off at the
        // first or last episode.
        PlayManager.currentPlayMediaSubEpisodeInfo.observe(this) {
            setupMediaSubEpisodeUI(it)
            ivPlayPrev.isEnabled = !PlayManager.isFirstSubEpisodeMedia(it.id)
            ivPlayNext.isEnabled = !PlayManager.isLastSubEpisodeMedia(it.id)
        }
        PlayManager.playProgress.observe(this) {
            if (!seekBarIsDragging) {
                sbPlayProgress.run {
                    progress = it.toInt()
                    (lavAudioBuffering.layoutParams as ConstraintLayout.LayoutParams).run {
                        val leftMargin =
                            ((it.toDouble() / sbPlayProgress.max) * (sbPlayProgress.width - sbPlayProgress.thumbOffset * 3)).toInt() + sbPlayProgress.thumbOffset / 2
                        this.leftMargin = leftMargin
                        lavAudioBuffering.layoutParams = this
                    }
                }
            }
            // The current-time label updates even while the user drags the seek bar. Only the
            // thumb and the buffering marker are frozen during a drag.
            tvCurrentProgressTime.text = millisecondCalculator.apply { millisecond = it }
                .run { "$hourText:$minuteText:$secondText" }
        }
        // 按播放状态切换播放按钮和缓冲动画
        PlayManager.playState.observe(this) {
            // Playing clears the button selection, pause, stop, end and error set it, and buffering
            // also shows the buffering animation. Other values leave the UI unchanged.
            if (it == PlayManager.PLAY_STATE_PLAYING) {
                ivPlayPauseOrStart.isSelected = false
                lavAudioBuffering.visibility = View.GONE
            } else if (it == PlayManager.PLAY_STATE_PAUSE
                || it == PlayManager.PLAY_STATE_STOP
                || it == PlayManager.PLAY_STATE_END
                || it == PlayManager.PLAY_STATE_ERROR) {
                ivPlayPauseOrStart.isSelected = true
                lavAudioBuffering.visibility = View.GONE
            } else if (it == PlayManager.PLAY_STATE_BUFFERING) {
                ivPlayPauseOrStart.isSelected = true
                lavAudioBuffering.visibility = View.VISIBLE
            }
        }
        changeStatusBarDarkMode(false)
        // The timer guide is placed at ivTime's on-screen centre. The comment guide uses -1, -1
        // because displayNextGuide does not read its coordinates.
        val rect = Rect()
        ivTime.getGlobalVisibleRect(rect)
        addGuideInfo(GuideInfo(2, rect.centerX(), rect.centerY()))
        if (enableCommentModule) {
            addGuideInfo(GuideInfo(3, -1, -1))
        }
        // When this screen opened on the media that is already current and the button is selected,
        // a synthetic click runs the toggle logic above.
        if (mViewModel.mediaId == PlayManager.currentPlayMediaId && ivPlayPauseOrStart.isSelected) {
            ivPlayPauseOrStart.performClick()
        }
    }

    override fun pageStateErrorRetryAction() {
        initData()
    }

    // Every touch first goes to needHideSoftInput on the comment field, and is then dispatched as
    // normal.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        etCommentInput.needHideSoftInput(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    // Each pause sends a page-visit event. Its source page, event and audio ids come from the
    // launch intent, with "0" when they are missing.
    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        ReportDataHelper.reportEvent(
            "eventPageVisit", PageLeaveReportData(
                PAGE_ID,
                "有声书播放页",
                inTime = pageInTime.toString(),
                outTime = System.currentTimeMillis().toString(),
                fromPageId = intent.getStringExtra(FROM_PAGE_ID_KEY) ?: "0",
                fromEventId = intent.getStringExtra(FROM_EVENT_ID_KEY) ?: "0",
                fromVideoId = "0",
                fromAudioId = intent.getStringExtra(FROM_AUDIO_ID_KEY) ?: "0",
            )
        )
    }

    // Nothing is reported when no sub-episode is current yet.
    private fun reportEventClickData(buttonName: String) {
        PlayManager.currentPlayMediaSubEpisodeInfo.value?.run {
            ReportDataHelper.reportEvent(
                "eventPlayPageClick",
                PlayPageClickReportData(
                    button_name = buttonName,
                    play_type = "audio",
                    play_content_id = albumNameCn,
                    set_name = albumSubsetNameCn,
                    episode = index.toString()
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isBookStart) {
            PlayManager.pause()
        }
        // Removes the layout listener added in initListener, so the destroyed activity is no
        // longer called back by the view tree.
        clRoot?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
        advQueue?.destroy()
    }

    // Runs on every change of the current sub-episode. It rebuilds the banner adapter and
    // re-applies all counts and states. It also sets the seek bar max to the duration, the same
    // scale as playProgress, so both the thumb and the buffering marker use it.
    private fun setupMediaSubEpisodeUI(mediaSubEpisodeInfo: MediaSubEpisodeInfo) {
        llReadOriginal.visibility = if (mediaSubEpisodeInfo.content.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (enableShortVideoModule) {
            adSwitch()
        }
        findViewById<BannerViewPager<String>>(R.id.bvpMediaBanner).run {
            setAdapter(object : BaseBannerAdapter<String>() {
                override fun bindData(
                    holder: BaseViewHolder<String>,
                    data: String,
                    position: Int,
                    pageSize: Int
                ) {
                    holder.itemView.findViewById<ImageView>(R.id.ivBannerImage)
                        .loadImage(data, ImageOptions())
                }

                override fun getLayoutId(viewType: Int): Int =
                    R.layout.item_media_sub_episode_banner
            })
            create(mediaSubEpisodeInfo.imageUrlList)
        }
        tvSubEpisodeIndex.text =
            String.format(getString(R.string.sub_episode_index_text), mediaSubEpisodeInfo.index)
        tvSubEpisodeName.text = mediaSubEpisodeInfo.name
        tvPlayCount.text = mediaSubEpisodeInfo.playCount.toString()
        ivLikeState.isSelected = mediaSubEpisodeInfo.liked
        tvLikeCount.text = mediaSubEpisodeInfo.likeCount.toString()
        ivCollectState.isSelected = mediaSubEpisodeInfo.collected
        tvCollectStateText.text = getString(
            if (mediaSubEpisodeInfo.collected) {
                R.string.collect_text
            } else {
                R.string.not_collect_text
            }
        )
        sbPlayProgress.max = mediaSubEpisodeInfo.duration.toInt()
        tvMaxProgressTime.text =
            millisecondCalculator.apply { millisecond = mediaSubEpisodeInfo.duration }
            .run { "$hourText:$minuteText:$secondText" }
    }

    // Guides already marked in preferences are skipped. If a guide is on screen, the new one waits
    // in the queue. Otherwise, the next queued guide is shown at once.
    private fun addGuideInfo(guideInfo: GuideInfo) {
        if (!getSpValue("guide_display_prefix_key_${guideInfo.guideId}", false)) {
            waitDisplayGuideList.add(guideInfo)
        }
        if (clGuideContainer.visibility == View.VISIBLE) {
            return
        }
        displayNextGuide()
    }

    // Takes the oldest guide, or hides the container when the queue is empty. The guide is marked
    // as seen in preferences as soon as it shows, so each guide appears once per install. Tapping
    // a guide shows the next one in the queue.
    private fun displayNextGuide() {
        waitDisplayGuideList.removeFirstOrNull().run {
            if (null == this) {
                clGuideContainer.visibility = View.GONE
                return
            }
            clGuideContainer.visibility = View.VISIBLE
            clTimeGuide.visibility = if (guideId == 2) View.VISIBLE else View.GONE
            clCommentGuide.visibility = if (guideId == 3) View.VISIBLE else View.GONE
            putSpValue("guide_display_prefix_key_$guideId", true)
            when (guideId) {
                2 -> {
                    (ivTimeGuideView.layoutParams as ConstraintLayout.LayoutParams).run {
                        // Moves the timer guide's icon up and left by 20 dp from the target point,
                        // so it sits around the ivTime centre.
                        topMargin = guideViewY - 20.0F.dpToPx().toInt()
                        leftMargin = guideViewX - 20.0F.dpToPx().toInt()
                        ivTimeGuideView.layoutParams = this
                    }
                    clTimeGuide.singleClick {
                        displayNextGuide()
                    }
                }
                3 -> {
                    clCommentGuide.singleClick {
                        displayNextGuide()
                    }
                }
            }
        }
    }

    private fun updateTabUI() {
        // Always checks two tabs. With comments off, the second lookup goes through the null-safe
        // calls. The selected tab's label is 16 sp and the others are 13 sp.
        for (index in 0 until 2) {
            stlMediaContentTab.getTabAt(index)?.run {
                findViewById<TextView>(R.id.tvTab)?.run {
                    textSize = if (isSelected) {
                        16.0f
                    } else {
                        13.0f
                    }
                }
            }
        }
    }

    // The description page gets a fixed 236 dp. The comment page asks the fragment for its height,
    // given the space taken by the scrolled title and the tab strip. If that lookup fails, the
    // full screen height is used.
    fun updateMediaContentHeight() {
        vpMediaContent.layoutParams = vpMediaContent.layoutParams
            .apply {
                height = if (vpMediaContent.currentItem == 0) {
                    236.0F.dpToPx().toInt()
                } else {
                    ((vpMediaContent.adapter as? BaseFragmentPagerAdapter)
                        ?.getItem(1) as? PlayCommentFragment)
                        ?.getContentHeight(
                            titleScrollState.height
                                    + flTabContainer.height
                        )
                        ?: getScreenHeight()
                }
            }
    }

    // Shares the current sub-episode as a web link, with its first banner image as the thumbnail,
    // or an empty string when there are no images. Nothing happens when no sub-episode is loaded.
    fun startShare(shareToFriend: Boolean) {
        PlayManager.currentPlayMediaSubEpisodeInfo.value?.run {
            SadaApplication.wxApi.shareWeb(
                name,
                "",
                shareUrl,
                imageUrlList.firstOrNull() ?: "",
                shareToFriend
            )
        }
    }
}
