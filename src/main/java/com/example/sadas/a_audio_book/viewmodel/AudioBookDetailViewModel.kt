/*
 * Loads an audiobook's detail into LiveData, toggles its collected state, and checks whether a
 * sub-episode may be played. When that check fails, the error is routed by type: an HTTP 401 logs
 * the user out, an ApiException opens either a rewarded-ad dialog or a VIP purchase dialog
 * depending on its code, and anything else shows a toast. The ad path needs privacy consent and a
 * started ad SDK before a rewarded ad is loaded. The caller's playInvoke callback runs only after
 * the ad reports a reward.
 */
package com.example.sadas.a_audio_book.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_audio_book.dialog.BuyVipAudioBookDialog
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_ttadv.dialog.BuyVipLookAdvTipDialog
import com.example.sadas.a_ttadv.request.TTAdManagerHolder
import com.example.sadas.a_ttadv.request.loadRewardAd
import com.example.sadas.api.ApiException
import com.example.sadas.api.RequestOperateResult
import com.example.sadas.api.RetrofitClient
import com.example.sadas.dialog.PrivacyPolicyAgreeDialogFragment
import com.example.sadas.entity.MediaDetailInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.showToast
import com.example.sadas.ext.takeVip
import com.example.sadas.ext.canLookAdv
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.AdButtonReportData
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.clearLoginStore
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.ToastUtils
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.mapper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzx.starrysky.utils.orDef
import kotlinx.coroutines.Job
import retrofit2.HttpException

class AudioBookDetailViewModel : PlayDescViewModel() {
    val mediaDetailInfo = MutableLiveData<MediaDetailInfo>()
    /**
     * Sets loading state, maps the API response into mediaDetailInfo, then marks SUCCESS; the
     * second lambda marks ERROR instead, so the page shows its error state rather than a dialog.
     */
    fun fetchMediaDetail(mediaId: String) {
        launch(
            {
                loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
                mediaDetailInfo.value = RetrofitClient.API_SERVICE.getMediaDetail(mediaId).apiData().mapper()
                loadContentStatus.value = LoadContentStatus.SUCCESS
            },
            {
                loadContentStatus.value = LoadContentStatus.ERROR
            }
        )
    }

    fun fetchCollectOrUnCollectMedia() {
        // Toggle the local collect state first, then notify listeners and the server
        val isCollect = mediaDetailInfo.value?.isCollect?.not().orDef(true)
        launch({
            mediaDetailInfo.value?.isCollect = isCollect
            // Listeners are notified before the server request is made, so they see the change
            // even while the request is still in flight.
            LiveEventBus.get(if (isCollect) "media_collect_success" else "media_un_collect_success", String::class.java)
                .post(mediaDetailInfo.value?.id ?: "-1")
            if(!isCollect){
                RetrofitClient.API_SERVICE.unCollectMedia(mediaDetailInfo.value?.id ?: "-1")
            }else{
                RetrofitClient.API_SERVICE.collectMedia(mediaDetailInfo.value?.id ?: "-1")
            }.apiData()
        }, {
            mediaDetailInfo.value?.isCollect = !isCollect
            LiveEventBus.get(if (!isCollect) "media_collect_success" else "media_un_collect_success", String::class.java)
                .post(mediaDetailInfo.value?.id ?: "-1")
        })
    }

    val subEpisodeHavePermission = MutableLiveData<RequestOperateResult>()

    private var checkSubEpisodeHavePermissionJob: Job? = null
    fun fetchCheckSubEpisodeHavePermissionListen(
        mediaId: String, subEpisodeId: String,
        targetName: String,
        episodeName: String,
        index: Int,
        playInvoke: () -> Unit
    ) {
        // A still-active check from an earlier call is cancelled, so only the most recent episode
        // request is in progress at a time.
        checkSubEpisodeHavePermissionJob?.takeIf { it.isActive }?.cancel()
        checkSubEpisodeHavePermissionJob = launch({
            checkSubEpisodeHavePermissionBlock(mediaId, subEpisodeId)
            subEpisodeHavePermission.value = RequestOperateResult(true, subEpisodeId)
        }, {
            // All episode details are forwarded so that the ad and VIP dialogs can report which
            // episode was blocked.
            handleException(it, mediaId, subEpisodeId, targetName, episodeName, index, playInvoke)
        })
    }

    private fun handleException(
        t: Throwable,
        mediaId: String,
        subEpisodeId: String,
        targetName: String,
        episodeName: String,
        index: Int,
        playInvoke: () -> Unit,
    ) {
        // An HTTP 401 is treated as an expired login and takes priority over any other handling.
        if (t is HttpException && t.code() == 401) {
            handleUnauthorized()
            return
        }
        if (t is ApiException) {
            handleApiException(t, mediaId, subEpisodeId, targetName, episodeName, index, playInvoke)
            return
        }
        // Exceptions without a message show nothing.
        t.message?.also { SadaActivityManager.topActivity?.showToast(it) }
    }

    private fun handleUnauthorized() {
        // Playback is paused and the play screens are closed before the login data is cleared, so
        // nothing keeps playing for the logged-out user.
        PlayManager.pause()
        SadaActivityManager.finishPlayAndAudioDetailsActivity()
        clearLoginStore()
        LoginActivity.startActivity(SadaActivityManager.topActivity)
    }

    private fun handleApiException(
        apiException: ApiException,
        mediaId: String,
        subEpisodeId: String,
        targetName: String,
        episodeName: String,
        index: Int,
        playInvoke: () -> Unit
    ) {
        when {
            // Codes are tested in order: a canLookAdv match (511) opens the ad dialog, a takeVip
            // match (510) opens the VIP dialog, and any other code shows the server message.
            apiException.code.canLookAdv()  -> showAdvDialog(mediaId, subEpisodeId, targetName, episodeName, index, playInvoke)
            apiException.code.takeVip()     -> showVipDialog(mediaId, subEpisodeId, targetName, index.toString())
            else                            -> SadaActivityManager.topActivity?.showToast(apiException.message)
        }
    }

    private fun showAdvDialog(mediaId: String, subEpisodeId: String, targetName: String, episodeName: String, index: Int, playInvoke: () -> Unit) {
        BuyVipLookAdvTipDialog.lookAdv(
            type = 1,
            buttonType = { result ->
                when {
                    // Result 1 starts the ad flow and 2 opens the VIP dialog; any other result
                    // does nothing.
                    result == 1 -> handleAdLoading(mediaId, subEpisodeId, targetName, episodeName, index.toString(), playInvoke)
                    result == 2 -> showVipDialog(mediaId, subEpisodeId, targetName, index.toString())
                }
            },
            clickReportType = { isVip ->
                ReportDataHelper.reportEvent("eventAdButton", AdButtonReportData("audio", targetName, episodeName, index.toString(), isVip.toString()))
            }
        )
    }

    private fun handleAdLoading(mediaId: String, subEpisodeId: String, targetName: String, episodeName: String, videoIndex: String, playInvoke: () -> Unit) {
        // A true callback value allows an ad; false means the free attempts are used up, so the
        // user is sent to the VIP dialog.
        adSwitch(2, 1, true) {
            if (it) {
                SadaActivityManager.topActivity?.also { activity ->
                    if (getSpValue("agree_privacy_policy_key", false)) {
                        // If the ad SDK has not started, it is initialised and the user is told to
                        // wait; this tap loads no ad, so the user has to try again.
                        if (advIsStartSuccess.value == true) {
                            loadRewardAd(
                                activity, 1, mediaId, subEpisodeId,
                                showCallBackInvoke = ::handleAdShowResult,
                                successInvoke = { handleAdRewardResult(it, playInvoke) }
                            )
                        } else {
                            ToastUtils.showToast(activity, activity.getStringCompat(com.example.sadas.R.string.be_acquiring_adv_text))
                            TTAdManagerHolder.init(activity)
                        }
                    } else {
                        PrivacyPolicyAgreeDialogFragment.newInstance().show(activity.supportFragmentManager)
                    }
                }
            } else {
                SadaActivityManager.topActivity?.showToast(com.example.sadas.R.string.free_times_already_use_finish_text)
                showVipDialog(mediaId, subEpisodeId, targetName, videoIndex)
            }
        }
    }

    private fun handleAdShowResult(isShow: Boolean) {
        if (isShow) {
            PlayManager.pause()
        } else {
            SadaActivityManager.topActivity?.showToast(com.example.sadas.R.string.adv_load_error_text)
        }
    }

    private fun handleAdRewardResult(isGet: Boolean, playInvoke: () -> Unit) {
        if (isGet) {
            playInvoke.invoke()
        } else {
            SadaActivityManager.topActivity?.showToast(com.example.sadas.R.string.not_get_award_text)
        }
    }

    private fun showVipDialog(mediaId: String, subEpisodeId: String, targetName: String, videoIndex: String) {
        // The index arrives as a string, so both the ad and the error paths can pass it through
        // unchanged.
        BuyVipAudioBookDialog.newInstance(
            "audioDetailPage",
            null,
            subEpisodeId
        ).show(mediaId, subEpisodeId, targetName, "audio", videoIndex)
    }
}
