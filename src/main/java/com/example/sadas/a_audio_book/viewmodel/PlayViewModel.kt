/*
 * Drives the audio-book play screen for one album: init fetches the album's episode ids, picks
 * which episode to start from a caller id, a local record or the server, requests that episode's
 * details and hands the result to PlayManager, publishing progress through loadContentStatus.
 * Failures pass through handleException, which sends users to login on a 401 or, for ApiException
 * codes, offers a reward ad or a VIP purchase dialog. A rewarded ad calls init again so the
 * now-unlocked episode reloads. The mediaId field set by init is shared with the ad and VIP paths,
 * so init must run before them.
 */
package com.example.sadas.a_audio_book.viewmodel

import com.example.sadas.SadaActivityManager
import com.example.sadas.SadaApplication
import com.example.sadas.R
import com.example.sadas.a_audio_book.dialog.BuyVipAudioBookDialog
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_ttadv.dialog.BuyVipLookAdvTipDialog
import com.example.sadas.a_ttadv.request.TTAdManagerHolder
import com.example.sadas.a_ttadv.request.loadRewardAd
import com.example.sadas.api.ApiException
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.AdBaseViewModel
import com.example.sadas.dialog.PrivacyPolicyAgreeDialogFragment
import com.example.sadas.entity.MediaCommentInfo
import com.example.sadas.entity.MediaSubEpisodeInfo
import com.example.sadas.ext.canLookAdv
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.showToast
import com.example.sadas.ext.takeVip
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.AdButtonReportData
import com.example.sadas.room.SadaDatabase
import com.example.sadas.room.table.MediaPlayRecordEntity
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.clearLoginStore
import com.example.sadas.store.userId
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.ToastUtils
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.mapper
import com.jeremyliao.liveeventbus.LiveEventBus
import retrofit2.HttpException

class PlayViewModel : AdBaseViewModel() {

    /**
     * Written only by init and read by the reward-ad and VIP-dialog paths, so it always names the
     * album of the most recent init call.
     */
    var mediaId = ""


    fun init(mediaId: String, subEpisodeId: String) {
        this.mediaId = mediaId
        //广告上报及购买弹窗使用的参数
        var targetID = "0"
        // These locals are captured by both launch callbacks, so the error callback sees whatever
        // values they held when the failure happened, still "0" and 0 if it came before they were
        // set.
        var targetName = "0"
        var videoIndex = 0
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        // When this album is already the one PlayManager is playing, nothing is requested and the
        // status goes straight from loading to success.
        if (mediaId == PlayManager.currentPlayMediaId) {
            loadContentStatus.value = LoadContentStatus.SUCCESS
            return
        }
        launch({
            val albumPlayInfoApiData =
                RetrofitClient.API_SERVICE.getAlbumPlayInfo(mediaId).apiData()
            val mediaSubEpisodeInfoList =
                albumPlayInfoApiData.albumSubsetIds?.map {
                    // Each id becomes a default MediaSubEpisodeInfo carrying only that id; a null
                    // id list aborts the whole load through the error callback.
                    buildDefaultMediaSubEpisodeInfo(it)
                } ?: throw IllegalStateException("专辑下没有剧集")
            //本地最近播放记录
            val mediaPlayRecord =
                SadaDatabase.getInstance().mediaPlayRecordDao()
                    .getRecentMediaPlayRecord(mediaId, userId)

            //定义一个将要播放的剧集ID
            val initPlaySubEpisodeId = if (subEpisodeId.isNotEmpty()) {
                //用户传进来的ID最优，例如点击剧集进入
                LogHelper.d("PlayManager", "使用指定的子集id")
                // Priority is the caller's id, then the local record, then the server's
                // last-played id; the server value is used only when the local record is null or
                // empty.
                subEpisodeId
            } else if (mediaPlayRecord.isNullOrEmpty()) {
                //本地没有的话，使用远程
                LogHelper.d("PlayManager", "使用服务端最近播放记录")
                albumPlayInfoApiData.albumSubsetId
            } else {
                //最后用本地最后一条播放记录
                LogHelper.d("PlayManager", "使用本地最近一条播放记录")
                mediaPlayRecord
            }
            LogHelper.e("${initPlaySubEpisodeId}-------initPlaySubEpisodeId打算播放的剧集")

            //这个剧集在播放信息集合中的位置，用于默认选中
            var position =
                mediaSubEpisodeInfoList.indexOfFirst { it.id == initPlaySubEpisodeId }
            // An id that is missing from the list falls back to the first episode, e.g. ids [a, b,
            // c] with target x give position 0 and episode a; an empty list throws instead.
            if (position < 0) {
                if (mediaSubEpisodeInfoList.isEmpty()) throw IllegalArgumentException("播放信息有误")
                position = 0
            }

            // Stored before any further request so a later failure can still report which episode
            // index was chosen.
            videoIndex = position

            //在列表中选中还没播放的剧集
            var initSubEpisodeId = mediaSubEpisodeInfoList[position].id

            //播放初始位置
            var playTime = 0L
            // Set only by the failure block below, which switches to the first episode when the
            // chosen one fails.
            var isRetry = false
            //请求具体播放剧集地址
            val mediaSubEpisodeDetInfoApiData =
                RetrofitClient.API_SERVICE.getMediaSubEpisodeDetail(mediaId, initSubEpisodeId)
                    .apiDataPlayViewModel {
                        //当前剧集获取失败时，改为播放第一集并重新初始化
                        val firstSubEpisodeId = mediaSubEpisodeInfoList.first().id
                        // The retry flag is raised only if the failing episode is not already the
                        // first, so the second pass on the first episode can never set it again
                        // and the recursion stops after one retry.
                        if (firstSubEpisodeId != initSubEpisodeId) {
                            initSubEpisodeId = firstSubEpisodeId
                            isRetry = true
                        }
                    }
            // A null detail result means the request failed; playTime is then left at 0 and no
            // player setup happens.
            val mediaSubEpisodeInfo = if (mediaSubEpisodeDetInfoApiData == null) {
                null
            } else {
                // The resume position comes from the album response, not from the episode detail,
                // and applies only to the server's last-played episode; otherwise it becomes 0.
                playTime = (if (initSubEpisodeId == albumPlayInfoApiData.albumSubsetId)
                    albumPlayInfoApiData.playTime else null) ?: 0
                //得到播放信息
                mediaSubEpisodeDetInfoApiData.mapper(
                    mediaId,
                    playTime
                )
            }
            // Restarts the whole load for the first episode; the current coroutine returns so this
            // pass neither sets success nor touches the player.
            if (mediaSubEpisodeInfo == null && isRetry) {
                init(mediaId, initSubEpisodeId)
                return@launch
            }
            // The album and episode names are kept for ad reporting and purchase dialogs and stay
            // "0" when no detail was obtained.
            targetID = mediaSubEpisodeInfo?.albumNameCn ?: "0"
            targetName = mediaSubEpisodeInfo?.albumSubsetNameCn ?: "0"
            //设置并且播放
            mediaSubEpisodeInfo?.let {
                //初始化播放器组件信息
                PlayManager.setupMediaInfoAndPlaySubEpisode(
                    mediaId,
                    mediaSubEpisodeInfoList,
                    it
                )
            }
            // Reached when details are missing without a retry too, so success here does not
            // guarantee the player was set up.
            loadContentStatus.value = LoadContentStatus.SUCCESS
        }, {
            //请求异常
            loadContentStatus.value = LoadContentStatus.ERROR
            // The original subEpisodeId argument, not the fallback, is passed on, so the ad or
            // purchase flow targets the episode the caller asked for.
            handleException(it, subEpisodeId, targetID, targetName, videoIndex.toString())
        })
    }

    private fun handleException(it: Throwable,
                                subEpisodeId: String,
                                targetID: String,
                                targetName: String,
                                videoIndex: String) {
        when {
            // Only HTTP 401 counts as an expired login; other HTTP errors fall to the generic
            // toast branch.
            it is HttpException && it.code() == 401 -> {
                handleUnauthorized()
            }
            it is ApiException -> {
                handleApiException(
                    it,
                    subEpisodeId,
                    targetID,
                    targetName,
                    videoIndex
                )
            }
            else -> {
                // A throwable without a message, or no foreground activity, produces no feedback
                // at all beyond the ERROR status.
                it.message?.let { msg ->
                    SadaActivityManager.topActivity?.let {
                        showToast(it, msg)
                    }
                }
            }
        }
    }

    /**
     * Order matters: playback stops and the play and detail screens close before login data is
     * cleared, and the login screen opens from whatever activity is then on top.
     */
    private fun handleUnauthorized() {
        PlayManager.pause()
        SadaActivityManager.finishPlayAndAudioDetailsActivity()
        clearLoginStore()
        LoginActivity.startActivity(SadaActivityManager.topActivity)
    }

    private fun handleApiException(it: ApiException,
                                   subEpisodeId: String,
                                   targetID: String,
                                   targetName: String,
                                   videoIndex: String) {
        when {
            //播放异常：可以看广告
            it.code.canLookAdv() -> {
                showAdvTipDialog(
                    subEpisodeId,
                    targetID,
                    targetName,
                    videoIndex
                )
            }
            //没有VIP权限
            it.code.takeVip() -> {
                showBuyVipDialog(subEpisodeId, targetID, videoIndex)
            }
            else -> {
                // Falls back to the application when no activity is in the foreground so the
                // message is still shown.
                showToast(SadaActivityManager.topActivity ?: SadaApplication.application,
                    it.message)
            }
        }
    }


    private fun showAdvTipDialog(subEpisodeId: String, targetID: String, targetName: String, videoIndex: String) {
        BuyVipLookAdvTipDialog.lookAdv(
            1,
            {
                // The first callback receives the button the user chose; the second reports that
                // same interaction as an ad-button event using the captured names and index.
                handleAdvButtonType(
                    subEpisodeId,
                    targetID,
                    targetName,
                    it,
                    videoIndex
                )
            },
            {
                ReportDataHelper.reportEvent(
                    "eventAdButton", AdButtonReportData(
                        "audio",
                        targetID,
                        targetName,
                        videoIndex,
                        it.toString()
                    )
                )
            }
        )
    }

    private fun handleAdvButtonType(subEpisodeId: String, targetID: String, targetName: String, buttonType: Int, videoIndex: String) {
        // Only types 1 and 2 are acted on; any other value is ignored.
        when (buttonType) {
            1 -> loadRewardAd(subEpisodeId, targetID, targetName, videoIndex)
            2 -> showBuyVipDialog(subEpisodeId, targetID, videoIndex)
        }
    }

    //播放异常：看广告
    private fun loadRewardAd(subEpisodeId: String,
                             targetID: String,
                             targetName: String,
                             videoIndex: String) {
        // The callback's boolean decides between watching an ad and running out of free uses.
        adSwitch(
            2,
            1,
            true,
            {
                if (it) { //可以看广告
                    SadaActivityManager.topActivity?.let { activity ->
                        //看广告不需要登录
                        if (getSpValue("agree_privacy_policy_key", false)) {
                            if (advIsStartSuccess.value == true) {
                                // Resolves to the imported top-level loadRewardAd, whose first
                                // argument is an activity, not to this private method.
                                loadRewardAd(
                                    activity,
                                    1,
                                    mediaId,
                                    subEpisodeId,
                                    { isShow -> handleAdShow(isShow) },
                                    { isGet -> handleAdReward(subEpisodeId, isGet) }
                                )
                            } else {
                                // When the ad SDK has not started, the user is told to wait and
                                // the SDK is initialised again; the ad is not retried
                                // automatically.
                                ToastUtils.showToast(
                                    activity,
                                    getStringCompat(activity, R.string.be_acquiring_adv_text)
                                )
                                //再次重启聚合广告
                                TTAdManagerHolder.init(activity)
                            }
                        } else {
                            PrivacyPolicyAgreeDialogFragment.newInstance().show(activity.supportFragmentManager)
                        }
                    }
                } else { //免费次数用完
                    SadaActivityManager.topActivity?.let { activity ->
                        showToast(
                            activity,
                            R.string.free_times_already_use_finish_text
                        )
                    }
                    // When free ad views are used up, the toast is followed by the purchase
                    // dialog.
                    showBuyVipDialog(subEpisodeId, targetID, videoIndex)
                }
            })
    }

    private fun handleAdShow(isShow: Boolean) {
        // A shown ad pauses audio so the two do not play together; a failed load only shows a
        // toast.
        if (isShow) PlayManager.pause()
        else
            SadaActivityManager.topActivity?.let {
                showToast(
                    it,
                    R.string.adv_load_error_text
                )
            }
    }

    private fun handleAdReward(subEpisodeId: String, isGet: Boolean) {
        if (isGet) { //验证成功，重新获取监听数据
            // A verified reward reloads the same episode through init, which now should pass the
            // server's access check.
            init(mediaId, subEpisodeId)
        } else // 验证失败
            SadaActivityManager.topActivity?.let {
                showToast(
                    it,
                    R.string.not_get_award_text
                )
            }
    }

    /**
     * The caller's index string is forwarded as the dialog's videoPosition, and the purchase is
     * tied to the album held in mediaId.
     */
    private fun showBuyVipDialog(subEpisodeId: String, targetID: String, videPosition: String) {
        BuyVipAudioBookDialog.newInstance(
            "audioPlayPage",
            null,
            subEpisodeId
        ).show(
            mediaId,
            subEpisodeId,
            targetID,
            "audio",
            videoIndex = videPosition
        )
    }

    /**
     * No error callback is passed; the published comment is posted to the comment list.
     */
    fun fetchPublishComment(mediaId: String, content: String) {
        launch({
            LiveEventBus.get("publish_comment_success", MediaCommentInfo::class.java).post(
                RetrofitClient.API_SERVICE.publishComment(
                    buildJsonRequestBody(
                        mapOf(
                            "albumId" to mediaId,
                            "albumSubsetId" to PlayManager.currentPlayMediaSubEpisodeInfo.value?.id,
                            "content" to content
                        )
                    )
                ).apiData().mapper()
            )
        })
    }

    companion object {

        /**
         * Every field except the id gets a fixed default such as -1, "unknown", "0" or false, so
         * list entries hold ids only until PlayManager receives full details for the chosen
         * episode.
         */
        fun buildDefaultMediaSubEpisodeInfo(subEpisodeId: String): MediaSubEpisodeInfo {
            return MediaSubEpisodeInfo(
                subEpisodeId, -1, "unknown", "0", "0",
                listOf(), -1, -1, false, false, -1, "unknown",
                "unknown", "unknown", "unknown", "unknown", "unknown", "",
                false,
                MediaPlayRecordEntity(
                    "unknown",
                    "unknown", "unknown", 0, 0, false
                )
            )
        }

    }

}
