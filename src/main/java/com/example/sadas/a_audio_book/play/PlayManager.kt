/*
 * Coordinates audio-book episode playback on top of the StarrySky player. It keeps its own list of
 * episode infos, mirrors that list into the player's playlist, and republishes player state,
 * progress and the sleep-timer countdown through LiveData. Player callbacks registered in init
 * drive state changes, local play-record writes to the Room database, server history uploads, and
 * start/end play report events. An episode detail fetch runs in a coroutine; a successful result
 * is posted to a private LiveData whose observer replaces the list entry and starts playback,
 * while failures lead to the login, reward-ad or VIP-purchase flows. Like and collect toggles
 * update the local list and broadcast over LiveEventBus before calling the server.
 */
package com.example.sadas.a_audio_book.play

import androidx.lifecycle.MutableLiveData
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_audio_book.dialog.BuyVipAudioBookDialog
import com.example.sadas.a_audio_book.viewmodel.PlayViewModel
import com.example.sadas.a_ttadv.dialog.BuyVipLookAdvTipDialog
import com.example.sadas.a_ttadv.request.TTAdManagerHolder
import com.example.sadas.a_ttadv.request.loadRewardAd
import com.example.sadas.api.ApiException
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.dialog.PrivacyPolicyAgreeDialogFragment
import com.example.sadas.entity.MediaSubEpisodeInfo
import com.example.sadas.ext.canLookAdv
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.showToast
import com.example.sadas.ext.takeVip
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.AdButtonReportData
import com.example.sadas.report_data.entity.EndPlayReportData
import com.example.sadas.report_data.entity.StartPlayReportData
import com.example.sadas.room.SadaDatabase
import com.example.sadas.room.table.MediaPlayRecordEntity
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.clearLoginStore
import com.example.sadas.store.isLogin
import com.example.sadas.store.userId
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.ToastUtils
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.mapper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzx.starrysky.InterceptorCallback
import com.lzx.starrysky.OnPlayProgressListener
import com.lzx.starrysky.OnPlayerEventListener
import com.lzx.starrysky.OnTimeOffRemainTimeListener
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.StarrySkyInterceptor
import com.lzx.starrysky.manager.PlaybackStage
import com.lzx.starrysky.utils.MainLooper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Singleton, so the listeners registered in init are attached once per process, and every caller
 * shares one playlist and one set of LiveData.
 */
object PlayManager {
    /**
     * Values posted to playState. REQUEST_MEDIA_INFO is posted by getMediaSubEpisodeDetail before
     * its network call; the player callbacks post all the others.
     */
    const val PLAY_STATE_PLAYING = 0
    const val PLAY_STATE_PAUSE = 1
    const val PLAY_STATE_BUFFERING = 2
    const val PLAY_STATE_STOP = 3
    const val PLAY_STATE_END = 4
    const val PLAY_STATE_ERROR = 5
    const val PLAY_STATE_REQUEST_MEDIA_INFO = 6

    /**
     * Set synchronously by setupMediaInfoAndPlaySubEpisode and posted on every player SWITCH. It
     * becomes null if the switched song id has no entry in mediaPlaylist. The history upload and
     * the like/collect toggles read its value.
     */
    val currentPlayMediaSubEpisodeInfo = MutableLiveData<MediaSubEpisodeInfo>()
    /**
     * Holds the position from the player's progress callback, or the target position when seekTo
     * is called.
     */
    val playProgress = MutableLiveData<Long>()
    /**
     * Held at -2 while no timer runs: it is reset to -2 when the countdown ends. It becomes -1
     * when stopByTimedOff is called with custom true, and otherwise holds the chosen minute count.
     */
    var timeOffMinute: Int = -2
    /**
     * Remaining timer time from the player. It is set to -1 when the timer ends and to 0 when
     * stopByTimedOff is called with -2. The whole-book completion handler checks for -1 to decide
     * whether to restart.
     */
    val timeOffRemainTime = MutableLiveData<Long>()
    val playState = MutableLiveData<Int>()
    /**
     * Set to true only by an IDLE stage that is not a stop, and cleared by every other stage.
     * handleApiException uses it to play a notice audio when a fetch fails right after an episode
     * finished on its own.
     */
    private var autoPlayEnd = false
    /**
     * The media id given to setupMediaInfoAndPlaySubEpisode. Every API call passes it as its first
     * argument, and collect events are compared against it.
     */
    var currentPlayMediaId = ""
        private set

    /**
     * A background coroutine fills this with postValue, so its observer in init runs on the main
     * thread.
     */
    private val currentRequestPlayMediaSubEpisodeInfo = MutableLiveData<MediaSubEpisodeInfo>()
    /**
     * Source of truth for the player's playlist. Any change to it has to be followed by
     * updatePlayerPlaylist, or the ids known to the player drift from this list.
     */
    private val mediaPlaylist = ArrayList<MediaSubEpisodeInfo>()
    /**
     * Adds 100 on every progress callback, whatever the real elapsed position. It is reset at the
     * first PLAYING after a switch and after each PAUSE, and is sent as readTimes.
     */
    private var playTime = 0

    /**
     * Counts progress callbacks to throttle record writes. It is never reset, so the every-tenth
     * schedule carries on across episodes.
     */
    private var updateProgressCount = 0L
    /**
     * The latest detail request. It is checked so that a new request is refused while this one is
     * still active.
     */
    private var requestPlayMediaSubEpisodeInfoJob: Job? = null

    /**
     * seekTo also calls this listener directly, passing -1 as duration. That refreshes
     * playProgress and the saved record immediately.
     */
    private val progressListener = object : OnPlayProgressListener {
        override fun onPlayProgress(currPos: Long, duration: Long) {
            playProgress.postValue(currPos)
            playTime += 100
            // Persist the play record on every tenth progress callback
            if ((updateProgressCount % 10).toInt() == 0) {
                // The save happens on counts 0, 10, 20 and so on, so the first callback always
                // saves. Nothing is saved when the player's current song has no entry in the list
                // or the entry has no play record.
                mediaPlaylist.firstOrNull { it.id == StarrySky.with().nowPlayingSongId }?.run {
                    mediaPlayRecordEntity?.run {
                        playProgressTime = currPos
                        updateTime = System.currentTimeMillis()
                        // Resuming listening clears the completed flag. Natural completion in the
                        // IDLE branch sets it again and rewinds progress to 0.
                        playCompleteOnce = false
                        updateMediaPlayRecord(this)
                    }
                }
            }
            updateProgressCount++
        }
    }

    init {
        // On logout, clears liked and collected on every cached entry and on the last fetched
        // detail, so the previous account's state is not shown.
        LiveEventBus.get<Boolean>("user_login_state_changed").observeForever { login ->
            if (!login) {
                mediaPlaylist.forEach {
                    it.collected = false
                    it.liked = false
                }
                currentRequestPlayMediaSubEpisodeInfo.value?.let {
                    it.liked = false
                    it.collected = false
                }
            }
        }
        // Collect events carry the media id, and collected is applied to every episode in the
        // list. collectOrUnCollectCurrentMedia posts this same event after setting the flags
        // itself.
        LiveEventBus.get<String>("media_collect_success").observeForever {
            if (it == currentPlayMediaId) {
                mediaPlaylist.forEach { subEpisodeInfo ->
                    subEpisodeInfo.collected = true
                }
            }
        }
        LiveEventBus.get<String>("media_un_collect_success").observeForever {
            if (it == currentPlayMediaId) {
                mediaPlaylist.forEach { subEpisodeInfo ->
                    subEpisodeInfo.collected = false
                }
            }
        }
        // For each fetched detail: replace or append the entry, push the whole list to the player,
        // then play that id.
        currentRequestPlayMediaSubEpisodeInfo.observeForever {
            updateSubEpisodeInfo(it)
            startPlay(it.id)
            LogHelper.i("PlayManager", "获取${it!!.id}剧集信息成功,开始播放")
        }
        // StarrySky keeps listeners by tag, so this name identifies the progress listener.
        StarrySky.with()
            .setOnPlayProgressListener(progressListener, tag = "PlayManagerProgressListener")
        StarrySky.with()
            .setOnTimeOffRemainTimeListener(object : OnTimeOffRemainTimeListener {
                override fun onRemainTime(remainTime: Long, end: Boolean) {
                    timeOffRemainTime.postValue(remainTime)
                    if (end) {
                        timeOffMinute = -2
                        timeOffRemainTime.postValue(-1)
                    }
                    LogHelper.d("PlayManager", "定时剩余时间: $remainTime 定时是否结束: $end")
                }
            })
        StarrySky.with()
            .addPlayerEventListener(object : OnPlayerEventListener {
                // Per-listener state. prePlayMediaInfo is the episode that end-play reports
                // describe. firstPlay limits the start-play report to once per switch.
                private var prePlayMediaInfo: MediaSubEpisodeInfo? = null
                private var isPaused = false
                private var firstPlay = true
                override fun onPlaybackStageChange(stage: PlaybackStage) {
                    when (stage.stage) {
                        // Posts the matching entry, or null if the id is not listed, and
                        // broadcasts the new song id. It then rearms firstPlay so the next PLAYING
                        // stage reports a start.
                        PlaybackStage.SWITCH -> {
                            LogHelper.i("PlayManager", "播放器切换到${stage.songInfo?.songId}播放")
                            val newPlayMediaSubEpisodeInfo =
                                mediaPlaylist.firstOrNull { it.id == stage.songInfo?.songId }
                            currentPlayMediaSubEpisodeInfo.postValue(newPlayMediaSubEpisodeInfo)
                            stage.songInfo?.songId?.run {
                                LiveEventBus.get<String>("switch_media_to_play").post(this)
                            }
                            firstPlay = true
                            autoPlayEnd = false
                        }
                        PlaybackStage.BUFFERING -> {
                            LogHelper.i("PlayManager", "${stage.songInfo?.songId}正在缓冲")
                            playState.postValue(PLAY_STATE_BUFFERING)
                            autoPlayEnd = false
                        }
                        PlaybackStage.PLAYING -> {
                            LogHelper.i("PlayManager", "播放器开始播放${stage.songInfo?.songId}")
                            playState.postValue(PLAY_STATE_PLAYING)
                            // History is uploaded at every transition into PLAYING, pause and
                            // completion, not only the first.
                            uploadUserPlayHistory()
                            autoPlayEnd = false
                            // Only the first PLAYING after a switch reports a start and zeroes
                            // playTime. If the song is not in the list, the return leaves the
                            // whole callback before playTime is reset.
                            if (firstPlay) {
                                firstPlay = false
                                val mediaSubEpisodeInfo =
                                    mediaPlaylist.firstOrNull { it.id == stage.songInfo?.songId }
                                        ?: return
                                ReportDataHelper.reportEvent(
                                    "eventStartPlay",
                                    StartPlayReportData(
                                        playType = "audio",
                                        bookName = mediaSubEpisodeInfo.albumNameCn,
                                        episodeNum = mediaSubEpisodeInfo.albumSubsetNameCn,
                                        episodeIndex = mediaSubEpisodeInfo.index.toString(),
                                        isVip = mediaSubEpisodeInfo.needVip,
                                        episodeCount = mediaPlaylist.size.toString()
                                    )
                                )
                                prePlayMediaInfo = mediaSubEpisodeInfo
                                playTime = 0
                                isPaused = false
                            }
                        }
                        // Reports end-play with ifPlay false and the playTime gathered so far,
                        // then zeroes it so a resume counts fresh. prePlayMediaInfo is kept, so
                        // later pauses report the same episode.
                        PlaybackStage.PAUSE -> {
                            LogHelper.i("PlayManager", "${stage.songInfo?.songId}暂停播放")
                            playState.postValue(PLAY_STATE_PAUSE)
                            uploadUserPlayHistory()
                            prePlayMediaInfo?.run {
                                ReportDataHelper.reportEvent(
                                    "eventEndPlay",
                                    EndPlayReportData(
                                        playType = "audio",
                                        bookName = albumNameCn,
                                        episodeNum = albumSubsetNameCn,
                                        episodeIndex = index.toString(),
                                        watchTime = playTime.toString(),
                                        isVip = needVip,
                                        IsEnd = false,
                                        episodeCount = mediaPlaylist.size.toString()
                                    )
                                )
                            }
                            playTime = 0
                            autoPlayEnd = false
                            isPaused = true
                        }
                        PlaybackStage.IDLE -> {
                            // isStop separates an explicit stop from an episode reaching its end.
                            // Only the latter sets autoPlayEnd and records completion.
                            val disConnect = stage.isStop
                            if (disConnect) {
                                LogHelper.i(
                                    "PlayManager",
                                    "${stage.songInfo?.songId}停止播放"
                                )
                                playState.postValue(PLAY_STATE_STOP)
                                autoPlayEnd = false
                            } else {
                                autoPlayEnd = true
                                // The whole book counts as finished when the last list entry ended
                                // and the repeat mode equals 100. A notice audio then plays, and
                                // its callback restarts from the first episode unless the timer
                                // has ended (-1).
                                if (mediaPlaylist.lastOrNull()?.id == stage.songInfo?.songId &&
                                    getCurrentRepeatMode() == 100
                                ) {
                                    LogHelper.i("PlayManager", "${currentPlayMediaId}整部播放完毕")
                                    NoticeAudioPlayer.startPlayNoticeAudio(
                                        autoStopList
                                    ) {
                                        if (timeOffRemainTime.value == -1L) {
                                            return@startPlayNoticeAudio
                                        }
                                        startPlay(mediaPlaylist.firstOrNull()?.id!!)
                                    }
                                }
                                LogHelper.i("PlayManager", "${stage.songInfo?.songId}播放完毕")
                                playState.postValue(PLAY_STATE_END)
                                // When errorMsg equals this literal, the record is left untouched.
                                // Otherwise the record is marked completed once, its progress is
                                // set to 0, and it is saved.
                                if (stage.errorMsg != "invalidSkipToNext") {
                                    mediaPlaylist.firstOrNull { it.id == stage.songInfo?.songId }
                                        ?.mediaPlayRecordEntity?.run {
                                            playCompleteOnce = true
                                            playProgressTime = 0
                                            updateMediaPlayRecord(this)
                                        }
                                }
                                uploadUserPlayHistory()
                                // Same report as PAUSE, but with ifPlay true; playTime is not
                                // reset here.
                                prePlayMediaInfo?.run {
                                    ReportDataHelper.reportEvent(
                                        "eventEndPlay",
                                        EndPlayReportData(
                                            playType = "audio",
                                            bookName = albumNameCn,
                                            episodeNum = albumSubsetNameCn,
                                            episodeIndex = index.toString(),
                                            watchTime = playTime.toString(),
                                            isVip = needVip,
                                            IsEnd = true,
                                            episodeCount = mediaPlaylist.size.toString()
                                        )
                                    )
                                }
                            }
                        }
                        PlaybackStage.ERROR -> {
                            LogHelper.e(
                                "PlayManager",
                                "${stage.songInfo?.songId}播放错误,error: ${stage.errorMsg}"
                            )
                            playState.postValue(PLAY_STATE_ERROR)
                            autoPlayEnd = false
                        }
                    }
                }
            }, tag = "PlayManagerEventListener")
    }

    /**
     * Codes passed to NoticeAudioPlayer.startPlayNoticeAudio. handleApiException passes a literal
     * 0 in the VIP case.
     */
    internal const val autoStopList = 1
    internal const val adRequestFreeTimeFinish = 2

    /**
     * Pausing and clearing the player first keeps the old book from playing. currentPlayMediaId
     * must be set before startPlay and before later API calls. setValue makes the info readable at
     * once but requires the main thread.
     */
    fun setupMediaInfoAndPlaySubEpisode(
        mediaId: String,
        subEpisodeList: List<MediaSubEpisodeInfo>,
        playSubEpisode: MediaSubEpisodeInfo
    ) {
        StarrySky.with().pauseMusic()
        StarrySky.with().clearPlayList()
        mediaPlaylist.clear()
        currentPlayMediaId = mediaId
        mediaPlaylist.addAll(subEpisodeList)
        updateSubEpisodeInfo(playSubEpisode)
        currentPlayMediaSubEpisodeInfo.value = playSubEpisode
        startPlay(playSubEpisode.id)
    }

    /**
     * An unknown id gets a default placeholder entry appended, and the player list is resynced so
     * playMusicById can find it. A known id plays without a resync.
     */
    fun startPlay(subEpisodeId: String) {
        val mediaSubEpisodeInfo = mediaPlaylist.firstOrNull { it.id == subEpisodeId }
        if (null == mediaSubEpisodeInfo) {
            mediaPlaylist.add(PlayViewModel.buildDefaultMediaSubEpisodeInfo(subEpisodeId))
            updatePlayerPlaylist()
        }
        StarrySky.with().playMusicById(subEpisodeId)
    }

    /**
     * Calling the listener by hand also adds 100 to playTime and advances the write throttle
     * counter.
     */
    fun seekTo(progress: Long) {
        StarrySky.with().seekTo(progress, false)
        progressListener.onPlayProgress(progress, -1)
    }

    fun playPrev() {
        StarrySky.with().skipToPrevious()
    }

    fun playNext() {
        StarrySky.with().skipToNext()
    }

    /**
     * Delegates to StarrySky restoreMusic; no local state changes.
     */
    fun restorePlay() {
        StarrySky.with().restoreMusic()
    }

    /**
     * Posted to the UI thread because it is also reached from coroutine error paths such as
     * handleUnauthorized.
     */
    fun pause() {
        MainLooper.getInstance().runOnUiThread {
            StarrySky.with().pauseMusic()
        }
    }

    /**
     * Seeks to the saved progress of that entry, or to 0 when it has no entry or no record.
     */
    fun seekToPrevPlayProgressTime(subEpisodeId: String) {
        val mediaSubEpisodeInfo = mediaPlaylist.firstOrNull { it.id == subEpisodeId }
        val playProgressTime = mediaSubEpisodeInfo?.mediaPlayRecordEntity?.playProgressTime ?: 0L
        seekTo(playProgressTime)
    }

    /**
     * For example, minute 30 with custom false sets timeOffMinute to 30 and gives the player
     * 1,800,000 ms. With minute -2 the timer is cancelled: 0 is posted and 0 is passed. With
     * custom true, timeOffMinute becomes -1 but the duration still comes from minute.
     */
    fun stopByTimedOff(minute: Int, custom: Boolean) {
        timeOffMinute = if (custom) {
            -1
        } else {
            minute
        }
        if (minute == -2) {
            timeOffRemainTime.postValue(0)
        }
        StarrySky.with()
            .stopByTimedOff(
                if (minute == -2) 0 else minute * 60 * 1000L,
                true,
                getSpValue("stop_when_play_end_key", true)
            )
    }

    /**
     * Reads the player's repeat mode; the IDLE branch compares it with 100.
     */
    fun getCurrentRepeatMode(): Int {
        return StarrySky.with().repeatMode.repeatMode
    }

    fun setRepeatMode(repeatMode: Int, isLoop: Boolean) {
        StarrySky.with().setRepeatMode(repeatMode, isLoop)
    }

    /**
     * Order follows subEpisodeList from setup, plus any entries appended later.
     */
    fun isFirstSubEpisodeMedia(id: String): Boolean {
        return mediaPlaylist.firstOrNull()?.id == id
    }

    fun isLastSubEpisodeMedia(id: String): Boolean {
        return mediaPlaylist.lastOrNull()?.id == id
    }

    /**
     * Asks StarrySky to recompute its current index.
     */
    fun resetPlayIndex() {
        StarrySky.with().updateCurrIndex()
    }

    /**
     * 由 SadaApplication 注册：每一集播放前先走这里。列表里只有 id 的占位剧集(地址 unknown)先中断播放，
     * 播放器位置退回正在播的剧集，再向服务端请求该集详情(510/511 在这里触发)，请求成功后
     * currentRequestPlayMediaSubEpisodeInfo 的观察者替换该集并重新播放；已有地址的剧集继续播放，
     * 从本地记录的进度开始并累计播放量。
     */
    object SubEpisodeInterceptor : StarrySkyInterceptor {
        override fun process(songInfo: SongInfo, callback: InterceptorCallback) {
            if (songInfo.songUrl == "unknown") {
                callback.onInterrupt("invalidSkipToNext")
                resetPlayIndex()
                getMediaSubEpisodeDetail(songInfo.songId, mediaPlaylist.indexOfFirst { it.id == songInfo.songId })
                return
            }
            callback.onNext(songInfo)
            seekToPrevPlayProgressTime(songInfo.songId)
            addMediaSubEpisodePlayCount(songInfo.songId)
        }
    }

    /**
     * Only one detail request runs at a time; while the previous job is active this shows a wait
     * toast and returns. The result is mapped with currentPlayMediaId read inside the coroutine,
     * then posted to the private LiveData that starts playback.
     */
    fun getMediaSubEpisodeDetail(subEpisodeId: String, index: Int) {
        requestPlayMediaSubEpisodeInfoJob?.run {
            if (isActive) {
                LogHelper.e("PlayManager", "还在请求上一个子集信息。。。")
                SadaActivityManager.topActivity?.showToast(R.string.please_wait_text)
                return
            }
        }
        requestPlayMediaSubEpisodeInfoJob = GlobalScope.launch {
            try {
                playState.postValue(PLAY_STATE_REQUEST_MEDIA_INFO)
                currentRequestPlayMediaSubEpisodeInfo.postValue(
                    RetrofitClient.API_SERVICE.getMediaSubEpisodeDetail(
                        currentPlayMediaId,
                        subEpisodeId
                    )
                        .apiData().mapper(currentPlayMediaId)
                )
            } catch (t: Throwable) {
                MainLooper.getInstance().runOnUiThread { handleException(t, subEpisodeId, index) }
            }
        }
    }

    /**
     * HTTP 401 leads to logout, an ApiException is handled by its code, and anything else shows a
     * retry toast.
     */
    private fun handleException(t: Throwable, subEpisodeId: String, index: Int) {
        LogHelper.e("PlayManager", "获取子集详情失败,error: $t")
        when {
            t is HttpException && t.code() == 401 -> {
                handleUnauthorized()
            }
            t is ApiException -> {
                handleApiException(t, subEpisodeId, index)
            }
            else -> {
                SadaActivityManager.topActivity?.showToast(R.string.load_error_retry_text)
            }
        }
    }

    /**
     * Pauses first, then closes the play screens, clears the stored login and opens the login
     * screen over whatever activity is left on top.
     */
    private fun handleUnauthorized() {
        pause()
        SadaActivityManager.finishPlayAndAudioDetailsActivity()
        clearLoginStore()
        LoginActivity.startActivity(SadaActivityManager.topActivity)
    }

    private fun handleApiException(
        apiException: ApiException,
        subEpisodeId: String,
        index: Int
    ) {
        when {
            // Codes accepted by canLookAdv open the ad offer. If the failure follows a natural
            // episode end, the adRequestFreeTimeFinish notice also plays. takeVip codes open the
            // VIP dialog and play notice 0 under the same condition.
            apiException.code.canLookAdv() -> {
                showAdvDialog(subEpisodeId, index)
                if (autoPlayEnd) {
                    NoticeAudioPlayer.startPlayNoticeAudio(
                        adRequestFreeTimeFinish
                    ) {
                    }
                }
            }
            apiException.code.takeVip() -> {
                showVipDialog(
                    subEpisodeId,
                    index.toString()
                )
                if (autoPlayEnd) {
                    NoticeAudioPlayer.startPlayNoticeAudio(
                        0
                    ) {
                    }
                }
            }
            else -> {
                SadaActivityManager.topActivity?.showToast(apiException.message)
            }
        }
    }

    private fun showAdvDialog(subEpisodeId: String, index: Int) {
        // Choice 1 starts ad loading for this episode, 2 opens the VIP dialog. The trailing lambda
        // reports the ad-button event with the choice it receives.
        BuyVipLookAdvTipDialog.lookAdv(1, {
            when (it) {
                1 -> handleAdLoading(subEpisodeId, index.toString())
                2 -> showVipDialog(subEpisodeId, index.toString())
            }
        }) { freeTime ->
            ReportDataHelper.reportEvent(
                "eventAdButton",
                AdButtonReportData(
                    category = "audio",
                    name = currentPlayMediaId,
                    bookName = subEpisodeId,
                    chapterEnum = index.toString(),
                    freeCount = freeTime.toString()
                )
            )
        }
    }

    private fun handleAdLoading(subEpisodeId: String, videoIndex: String) {
        // The callback runs inside the coroutine that adSwitch launches. An ad loads only with an
        // open switch, a top activity, an agreed privacy policy and a started ad SDK. Otherwise
        // the SDK is initialised with a toast, or the privacy dialog is shown.
        adSwitch { adSwitch ->
            if (adSwitch) {
                SadaActivityManager.topActivity?.run {
                    if (getSpValue("agree_privacy_policy_key", false)) {
                        if (advIsStartSuccess.value == true) {
                            loadRewardAd(
                                this,
                                1,
                                currentPlayMediaId,
                                subEpisodeId,
                                showCallBackInvoke = ::handleAdShowResult,
                                successInvoke = { isGet ->
                                    handleAdRewardResult(isGet, subEpisodeId)
                                })
                        } else {
                            ToastUtils.showToast(this, getStringCompat(R.string.be_acquiring_adv_text))
                            TTAdManagerHolder.init(this)
                        }
                    } else {
                        PrivacyPolicyAgreeDialogFragment.newInstance().show(supportFragmentManager)
                    }
                }
            } else {
                // A closed ad switch sends the user to the VIP purchase dialog instead.
                SadaActivityManager.topActivity?.showToast(R.string.free_times_already_use_finish_text)
                showVipDialog(
                    subEpisodeId,
                    videoIndex
                )
            }
        }
    }

    /**
     * Pauses playback while an ad is showing, and shows a toast when the ad fails to load.
     */
    private fun handleAdShowResult(isShow: Boolean) {
        if (isShow) {
            pause()
        } else {
            SadaActivityManager.topActivity?.showToast(R.string.adv_load_error_text)
        }
    }

    /**
     * A granted reward plays the episode with startPlay, without fetching its details again.
     */
    private fun handleAdRewardResult(isGet: Boolean, subEpisodeId: String) {
        if (isGet) {
            startPlay(subEpisodeId)
        } else {
            SadaActivityManager.topActivity?.showToast(R.string.not_get_award_text)
        }
    }

    private fun showVipDialog(
        subEpisodeId: String,
        videoIndex: String
    ) {
        // The media id is passed as both id and name of the VIP dialog.
        BuyVipAudioBookDialog.newInstance(
            "audioPlayPage",
            null,
            subEpisodeId
        ).show(
            currentPlayMediaId,
            subEpisodeId,
            currentPlayMediaId,
            "audio",
            videoIndex
        )
    }

    /**
     * The local playCount rises only after the server call returns. The broadcast is sent only for
     * the episode currently playing.
     */
    fun addMediaSubEpisodePlayCount(subEpisodeId: String) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                RetrofitClient.API_SERVICE.addSubEpisodePlayCount(currentPlayMediaId, subEpisodeId)
                    .apiData()
                mediaPlaylist.firstOrNull { it.id == subEpisodeId }?.let { subEpisodeInfo ->
                    subEpisodeInfo.playCount++
                }
                if (subEpisodeId == currentPlayMediaSubEpisodeInfo.value?.id) {
                    LiveEventBus.get<Boolean>("media_play_count_added").post(true)
                }
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Passes true only when the server allows the audio-book reward ad (type 2, scene 1).
     */
    private fun adSwitch(invoke: (Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = RetrofitClient.API_SERVICE.adSwitch(
                    BaseViewModel.buildJsonRequestBody(mapOf("type" to 2, "value" to 1))
                ).apiData()
                invoke(true == result)
            } catch (t: Throwable) {
                LogHelper.e("PlayManager", "获取广告开关失败:$t")
                SadaActivityManager.topActivity?.showToast(R.string.load_error_retry_text)
            }
        }
    }

    /**
     * The change is applied locally first. For example, liked false with likeCount 5 becomes liked
     * true with 6, a like event is broadcast, and the server receives 1. A null liked is treated
     * as a like.
     */
    fun likeOrDislikeCurrentPlayMediaSubEpisode() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val subEpisodeId = currentPlayMediaSubEpisodeInfo.value?.id ?: return@launch
                // Applies the like, or its undo when the server refuses it, to the playlist and
                // the listeners.
                fun applyLike(like: Boolean) {
                    mediaPlaylist.firstOrNull { it.id == subEpisodeId }?.let { subEpisodeInfo ->
                        subEpisodeInfo.likeCount = if (like) {
                            subEpisodeInfo.likeCount + 1
                        } else {
                            subEpisodeInfo.likeCount - 1
                        }
                        subEpisodeInfo.liked = like
                    }
                    LiveEventBus.get<String>(
                        if (like) {
                            "media_sub_episode_like_success"
                        } else {
                            "media_sub_episode_dislike_success"
                        }
                    ).post(subEpisodeId)
                }
                val like = (currentPlayMediaSubEpisodeInfo.value?.liked?.not() ?: true)
                applyLike(like)
                try {
                    RetrofitClient.API_SERVICE.likeOrDislikeSubEpisode(
                        currentPlayMediaId,
                        subEpisodeId,
                        if (like) 1 else -1
                    )
                        .apiData()
                } catch (t: Throwable) {
                    applyLike(!like)
                }
            } catch (t: Throwable) {
            }
        }
    }

    fun collectOrUnCollectCurrentMedia() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Applies the collect state, or its undo when the server refuses it, to the playlist
                // and the listeners.
                fun applyCollect(collect: Boolean) {
                    mediaPlaylist.forEach {
                        it.collected = collect
                    }
                    LiveEventBus.get<String>(
                        if (collect) {
                            "media_collect_success"
                        } else {
                            "media_un_collect_success"
                        }
                    ).post(currentPlayMediaId)
                }
                // A null or false collected means collect; only true means uncollect.
                val collect = currentPlayMediaSubEpisodeInfo.value?.collected?.not() != false
                applyCollect(collect)
                try {
                    if (collect) {
                        RetrofitClient.API_SERVICE.collectMedia(currentPlayMediaId).apiData()
                    } else {
                        RetrofitClient.API_SERVICE.unCollectMedia(currentPlayMediaId).apiData()
                    }
                } catch (t: Throwable) {
                    applyCollect(!collect)
                }
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Replaces the entry at the same position so playlist order stays the same, appends when the
     * id is new, then syncs the player.
     */
    private fun updateSubEpisodeInfo(newSubEpisodeInfo: MediaSubEpisodeInfo) {
        mediaPlaylist.firstOrNull { it.id == newSubEpisodeInfo.id }?.let {
            mediaPlaylist[mediaPlaylist.indexOf(it)] = newSubEpisodeInfo
        } ?: mediaPlaylist.add(newSubEpisodeInfo)
        updatePlayerPlaylist()
    }

    /**
     * Rebuilds the player's playlist from mediaPlaylist in list order, so skipToNext and
     * skipToPrevious follow that order.
     */
    private fun updatePlayerPlaylist() {
        StarrySky.with().updatePlayList(ArrayList<SongInfo>().apply {
            mediaPlaylist.forEach {
                add(
                    SongInfo(
                        it.id,
                        it.audioUrl,
                        it.name,
                        songCover = it.mediaImageUrl,
                        duration = it.duration
                    )
                )
            }
        })
    }

    /**
     * Runs on the IO dispatcher. A record whose userId is the literal "-1" is reassigned to the
     * current userId before it is saved.
     */
    private fun updateMediaPlayRecord(mediaPlayRecordEntity: MediaPlayRecordEntity) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                LogHelper.d(
                    "PlayManager",
                    "更新${mediaPlayRecordEntity.subEpisodeId}的播放记录$mediaPlayRecordEntity"
                )
                if (mediaPlayRecordEntity.userId == "-1" &&
                    mediaPlayRecordEntity.userId != userId
                ) {
                    mediaPlayRecordEntity.userId = userId
                }
                SadaDatabase.getInstance().mediaPlayRecordDao().updateMediaPlayRecord(
                    mediaPlayRecordEntity
                )
            } catch (e: Exception) {
                LogHelper.e("PlayManager", "更新播放记录失败:$e")
            }
        }
    }

    /**
     * Skipped when not logged in or when no info is current. The position is read before the
     * launch and integer-divided by 1000, so 125,400 becomes 125.
     */
    private fun uploadUserPlayHistory() {
        if (!isLogin()) {
            return
        }
        val subEpisodeInfo = currentPlayMediaSubEpisodeInfo.value ?: return
        val playPercent = (StarrySky.with().playingPosition / 1000).toInt()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                LogHelper.d("PlayManager", "上报${subEpisodeInfo}的播放记录")
                RetrofitClient.API_SERVICE.uploadUserPlayHistory(
                    currentPlayMediaId,
                    subEpisodeInfo.id,
                    playPercent
                ).apiData()
            } catch (e: Exception) {
                LogHelper.e("PlayManager", "上报播放记录失败:$e")
            }
        }
    }
}
