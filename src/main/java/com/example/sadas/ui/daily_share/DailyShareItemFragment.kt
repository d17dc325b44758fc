/*
 * Shows one daily-share entry, received as a Parcelable argument, and plays its audio through a
 * StarrySky player that is created on first use. initView fills in the views, and the observers
 * run it again after like or dislike events or a logout. initListener wires up play and pause,
 * like, share and opening the full player. Player stage changes go through the event listener into
 * updatePlayUI, which switches the play button, progress ring and buffering animation and reports
 * start and end of play. The isReset, isFirstReport and playTime fields are shared by reset and
 * updatePlayUI, so an IDLE caused by onPause is not reported as a finished playback.
 */
package com.example.sadas.ui.daily_share

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.example.sadas.R
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.dialog.DailyShareDialogFragment
import com.example.sadas.entity.DailyShareItemInfo
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.EndPlayReportData
import com.example.sadas.report_data.entity.EverydayToAudioReportData
import com.example.sadas.report_data.entity.PlayPageClickReportData
import com.example.sadas.report_data.entity.ShareClickReportData
import com.example.sadas.report_data.entity.StartPlayReportData
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.CircleProgressView
import com.example.sadas.view.SadaTextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzx.starrysky.OnPlayProgressListener
import com.lzx.starrysky.OnPlayerEventListener
import com.lzx.starrysky.StarrySkyPlayer
import com.lzx.starrysky.control.PlayerControl
import com.lzx.starrysky.manager.PlaybackStage

@Suppress("DEPRECATION")
class DailyShareItemFragment : BaseVmFragment<DailyShareViewModel>() {
    /**
     * Set by reset before it stops the player, so that an IDLE stage reaching updatePlayUI
     * meanwhile clears the report state instead of sending an end-of-play report.
     */
    var isReset = false
    private var player: PlayerControl? = null
    private val PAGE_ID = "everyDayPage"
    /**
     * Stays true until the first PLAYING stage sends eventStartPlay, and goes back to true on
     * IDLE, so each new playback session reports its start once.
     */
    var isFirstReport = true // 第一次点击播放
    /**
     * Grows by 100 on each progress callback, is sent as the played time in end reports, and is
     * zeroed after each report and on each start report.
     */
    var playTime = 0L
    override fun layoutRes() = R.layout.fragment_daily_share_item

    override fun viewModelClass() = DailyShareViewModel::class.java

    override fun initView() {
        // Returns without touching any view when the arguments lack the item; initListener uses
        // the same guard.
        val dailyShareItemInfo = getDailyShareItemInfo() ?: return
        // Only the top corners are rounded, by 15dp each.
        requireView().findViewById<ImageView>(R.id.ivDailyShareImage)
            .loadImage(dailyShareItemInfo.imageUrl, ImageOptions().apply {
                topLeftRadius = dpToPx(15f)
                topRightRadius = dpToPx(15f)
            })
        requireView().findViewById<SadaTextView>(R.id.tvYear).text =
            dailyShareItemInfo.publishYear
        requireView().findViewById<SadaTextView>(R.id.tvMonth).text =
            dailyShareItemInfo.publishMonth
        requireView().findViewById<SadaTextView>(R.id.tvDay).text = dailyShareItemInfo.publishDay
        requireView().findViewById<SadaTextView>(R.id.tvDailyShareTitle).text =
            dailyShareItemInfo.title
        requireView().findViewById<SadaTextView>(R.id.tvDailyShareContent).text =
            dailyShareItemInfo.content
        requireView().findViewById<ImageView>(R.id.ivLikeState).isSelected =
            dailyShareItemInfo.liked
        requireView().findViewById<SadaTextView>(R.id.tvLikeCount).text =
            dailyShareItemInfo.likeCount.toString()
    }

    override fun initListener() {
        val dailyShareItemInfo = getDailyShareItemInfo() ?: return
        requireView().findViewById<ImageView>(R.id.ivPlayState).singleClick {
            // The button's selected state doubles as the playing flag: updatePlayUI selects it
            // only on PLAYING, so in any other stage a tap starts or resumes playback.
            if (!requireView().findViewById<ImageView>(R.id.ivPlayState).isSelected) {
                playOrResume(dailyShareItemInfo.audioUrl)
            } else {
                player?.pauseMusic()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llLikeContainer).singleClick {
            // The report is sent on every tap, before the login check, so taps by logged-out users
            // are counted too.
            ReportDataHelper.reportEvent(
                "eventPlayPageClick",
                PlayPageClickReportData(
                    "like",
                    "everyday",
                    "${dailyShareItemInfo.publishYear}/${dailyShareItemInfo.publishMonth}/${dailyShareItemInfo.publishDay}",
                    "0",
                    "1"
                )
            )
            // Nothing happens when the fragment has no context; otherwise a logged-out user is
            // sent to login and a logged-in user toggles the like through the view model.
            context?.let {
                if (!isLogin()) {
                    LoginActivity.startActivity(it)
                } else {
                    mViewModel.fetchLikeOrDislikeDailyShare(dailyShareItemInfo)
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.ivShare).singleClick {
            context?.let {
                // 每日分享-分享按钮
                ReportDataHelper.reportEvent(
                    "eventShareClick",
                    ShareClickReportData(
                        "${dailyShareItemInfo.publishYear}/${dailyShareItemInfo.publishMonth}/${dailyShareItemInfo.publishDay}",
                        PAGE_ID,
                        "share",
                    )
                )
                // The share card of this item (image, text and QR code of its shareUrl).
                DailyShareDialogFragment.newInstance(dailyShareItemInfo)
                    .show((it as FragmentActivity).supportFragmentManager)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.cslContainer).singleClick {
            ReportDataHelper.reportEvent(
                "eventEverydayToAudio",
                EverydayToAudioReportData(
                    "${dailyShareItemInfo.publishYear}/${dailyShareItemInfo.publishMonth}/${dailyShareItemInfo.publishDay}",
                    dailyShareItemInfo.resourceNameCn
                )
            )
            // The item's resourceId is passed in two argument positions, along with this page's id
            // as the source.
            PlayActivity.startActivity(
                context,
                dailyShareItemInfo.resourceId,
                null,
                PAGE_ID,
                null,
                dailyShareItemInfo.resourceId
            )
        }
    }

    override fun initObserver() {
        // Like and dislike successes both rebuild the whole view; the String payload is ignored.
        listOf("daily_share_like_success", "daily_share_dislike_success").forEach {
            LiveEventBus.get(it, String::class.java).observe(this) {
                initView()
            }
        }
        // Only a logout (false) refreshes the view; a login leaves it as it is.
        LiveEventBus.get("user_login_state_changed", Boolean::class.java).observe(this) { isLogin ->
            if (!isLogin) {
                initView()
            }
        }
    }

    private fun getDailyShareItemInfo(): DailyShareItemInfo? {
        // API 33 and later use the typed getParcelable overload; older versions fall back to the
        // deprecated untyped one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(DAILY_SHARE_ITEM_KEY, DailyShareItemInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable(DAILY_SHARE_ITEM_KEY)
        }
    }

    private fun playOrResume(url: String) {
        // The first tap builds a player. Later taps on the same instance resume with restoreMusic.
        // Because reset nulls the player, the next tap after onPause builds a fresh player and
        // starts the audio again.
        if (player == null) {
            // Cache is on and the notification is off; skipMediaQueue(true) comes before the URL
            // is played directly.
            player = StarrySkyPlayer(false).apply {
                setOpenCache(true)
                setNotificationSwitch(false)
            }.with().also {
                it.skipMediaQueue(true)
                it.playMusicByUrl(url)
                it.setOnPlayProgressListener(
                    object : OnPlayProgressListener {
                        override fun onPlayProgress(currPos: Long, duration: Long) {
                            // Progress is a percentage: currPos 30000 of duration 120000 gives 25.
                            requireView().findViewById<CircleProgressView>(R.id.cpvProgress)
                                .setProgress((currPos.toFloat() / duration) * 100)
                            playTime += 100
                        }
                    },
                    "DailyShareProgressListener"
                )
                val eventListener = object : OnPlayerEventListener {
                    override fun onPlaybackStageChange(stage: PlaybackStage) {
                        updatePlayUI(stage.stage)
                        when (stage.stage) {
                            "IDLE" -> {
                                // An IDLE stage resets the ring to 0 unless the stage is flagged
                                // isStop.
                                if (!stage.isStop) {
                                    requireView().findViewById<CircleProgressView>(R.id.cpvProgress)
                                        .setProgress(0f)
                                }
                            }
                            "ERROR" -> {
                                // An ERROR stage shows a toast only while a context exists;
                                // updatePlayUI has already shown the play button for it.
                                context?.let {
                                    it.showToast(R.string.can_not_play_text)
                                }
                            }
                        }
                    }
                }
                it.addPlayerEventListener(eventListener, "DailyShareEvenListener")
                // A BUFFERING stage is fed to the listener at once, so the spinner shows and the
                // play button hides before the player reports anything.
                val stage = PlaybackStage().apply {
                    this.stage = "BUFFERING"
                }
                eventListener.onPlaybackStageChange(stage)
            }
        } else {
            player?.restoreMusic()
        }
    }

    /**
     * Stops, unhooks and releases the player, then nulls it so the next play builds a new one.
     */
    private fun reset() {
        isReset = true // 主动暂停
        player?.pauseMusic()
        player?.stopMusic()
        player?.removeProgressListener("DailyShareProgressListener")
        // With the listeners cleared, no later stage reaches updatePlayUI, so the views are reset
        // by hand below.
        player?.clearPlayerEventListener()
        player?.clearPlayList()
        player?.release()
        player = null
        isReset = false
        isFirstReport = true
        playTime = 0
        requireView().findViewById<ImageView>(R.id.ivPlayState).visibility = View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lavAudioBuffering).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivPlayState).isSelected = false
        requireView().findViewById<CircleProgressView>(R.id.cpvProgress).visibility = View.INVISIBLE
        requireView().findViewById<CircleProgressView>(R.id.cpvProgress).setProgress(0f)
    }

    private fun updatePlayUI(stage: String) {
        // 更新播放按钮状态
        requireView().findViewById<ImageView>(R.id.ivPlayState).apply {
            // The button shows only in PLAYING, PAUSE, IDLE and ERROR; during BUFFERING it hides
            // and the Lottie animation shows instead.
            visibility =
                if (stage in arrayOf("PLAYING", "PAUSE", "IDLE", "ERROR")) View.VISIBLE else View.GONE
            isSelected = stage == "PLAYING"
        }

        // 根据播放阶段更新UI元素可见性
        requireView().findViewById<CircleProgressView>(R.id.cpvProgress).visibility =
            if (stage in arrayOf("PLAYING", "PAUSE")) View.VISIBLE else View.GONE

        requireView().findViewById<LottieAnimationView>(R.id.lavAudioBuffering).visibility =
            if (stage == "BUFFERING") View.VISIBLE else View.GONE

        LogHelper.e("stage: $stage")
        // 上报音频播放事件
        when (stage) {
            "IDLE" -> {
                // IDLE counts only after a PLAYING has started a session. If reset caused it, the
                // state is cleared silently. Otherwise playback ended, so an end report with
                // playTime is sent.
                if (!isFirstReport) {
                    if (isReset) {
                        // 主动暂停页面播放，恢复初始状态
                        isReset = false
                        playTime = 0
                        isFirstReport = true
                        // This return skips the end report and consumes the isReset flag.
                        return
                    } // 播放结束，自动停止播放
                    val dailyShareItemInfo = getDailyShareItemInfo() ?: return
                    ReportDataHelper.reportEvent(
                        "eventEndPlay",
                        EndPlayReportData(
                            "everyday",
                            "${dailyShareItemInfo.publishYear}/${dailyShareItemInfo.publishMonth}/${dailyShareItemInfo.publishDay}",
                            "0",
                            "1",
                            playTime.toString(),
                            false,
                            false,
                            "1"
                        )
                    )
                    isFirstReport = true
                    playTime = 0
                }
            }

            "PLAYING" -> {
                // Resuming after a pause does not report again, because isFirstReport stays false
                // until the next IDLE.
                if (isFirstReport) {
                    isFirstReport = false
                    val dailyShareItemInfo = getDailyShareItemInfo() ?: return
                    ReportDataHelper.reportEvent(
                        "eventStartPlay",
                        StartPlayReportData(
                            "everyday",
                            "${dailyShareItemInfo.publishYear}/${dailyShareItemInfo.publishMonth}/${dailyShareItemInfo.publishDay}",
                            "0",
                            "1",
                            false,
                            "1"
                        )
                    )
                    playTime = 0
                }
            }

            "PAUSE" -> {
                // Every PAUSE sends an end report for the time since the last zeroing. Playing 5
                // callbacks, pausing, then playing 3 callbacks to the end sends two end reports,
                // with 500 and 300.
                val dailyShareItemInfo = getDailyShareItemInfo() ?: return
                ReportDataHelper.reportEvent(
                    "eventEndPlay",
                    EndPlayReportData(
                        "everyday",
                        "${dailyShareItemInfo.publishYear}/${dailyShareItemInfo.publishMonth}/${dailyShareItemInfo.publishDay}",
                        "0",
                        "1",
                        playTime.toString(),
                        false,
                        false,
                        "1"
                    )
                )
                playTime = 0
            }
        }
    }

    /**
     * Leaving the page always stops and releases the player and resets the controls.
     */
    override fun onPause() {
        super.onPause()
        reset()
    }

    companion object {
        private const val DAILY_SHARE_ITEM_KEY = "daily_share_item_key"
        /**
         * Stores the item under DAILY_SHARE_ITEM_KEY, where getDailyShareItemInfo reads it back.
         */
        fun newInstance(dailyShareItemInfo: DailyShareItemInfo) = DailyShareItemFragment().apply {
            arguments = Bundle().apply {
                putParcelable(DAILY_SHARE_ITEM_KEY, dailyShareItemInfo)
            }
        }
    }
}
