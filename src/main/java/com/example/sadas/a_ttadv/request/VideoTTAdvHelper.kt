/*
 * Loads and plays a rewarded video tied to a piece of content and reports the outcome through two
 * callbacks. loadRewardAd runs each request inside the shared throttle. loadRewardAdInternal
 * builds a slot that carries user, content and device data as a JSON extra. Once the video is
 * cached, showRewardAd checks readiness and plays it. showCallBackInvoke tells whether playback
 * started, and successInvoke tells on close whether a valid reward arrived. Every path that ends
 * an attempt (error, show, close or not ready) calls throttle.cancel.
 */
package com.example.sadas.a_ttadv.request

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.example.sadas.base.BaseViewModel
import com.example.sadas.store.csjAdvVideoId
import com.example.sadas.store.reportId
import com.example.sadas.store.userId
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.Throttle

fun loadRewardAd(
    act: Activity,
    contentType:Int,
    sourceId: String,
    sourceSubId: String,
    showCallBackInvoke:(Boolean) -> Unit,
    successInvoke:(Boolean) -> Unit
) {
    // The request runs only through throttle.execute; what happens to calls it holds back depends
    // on Throttle.
    throttle.execute {
        loadRewardAdInternal(act,contentType,sourceId,sourceSubId,showCallBackInvoke,successInvoke)
    }
}

/**
 * A single throttle instance is shared by every reward request.
 */
val throttle = Throttle(2000, 10000)

private fun buildRewardAdSlot(
    contentType:Int,
    sourceId: String,
    sourceSubId: String
): AdSlot {
    // This JSON goes to mediation under the key gromoreExtra; the user and device ids come from
    // the store, and the content fields are the caller's arguments.
    val extra = BaseViewModel.buildJson(mapOf(
        "sadaUserId" to userId,
        "adType" to 2,
        "contentType" to contentType,
        "sourceId" to sourceId,
        "sourceSubId" to sourceSubId,
        "deviceId" to reportId,
    ))
    return AdSlot.Builder()
        .setCodeId(csjAdvVideoId)//广告位id
        .setOrientation(1)//期望视频的播放方向
        .setMediationAdSlot(
            MediationAdSlot.Builder()
                .setMuted(false)//false:设置广告播放时默认是否有声音;有声音:false;静音:true
                .setExtraObject("gromoreExtra", extra)
                .build())
        .build()
}

private fun loadRewardAdInternal(
    act: Activity,contentType:Int,sourceId: String,sourceSubId: String,
    showCallBackInvoke:(Boolean) -> Unit,successInvoke:(Boolean) -> Unit
) {

    TTAdSdk.getAdManager()
        .createAdNative(act)
        .loadRewardVideoAd(buildRewardAdSlot(contentType,sourceId,sourceSubId),object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String) {
                LogHelper.e("激励视频广告加载失败: $message")
                showCallBackInvoke(false)
                throttle.cancel()
            }
            // Nothing is shown here; playing waits for the cached callback, so the video is fully
            // available when shown.
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                LogHelper.e("激励视频广告加载成功")
            }
            override  fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                LogHelper.e("激励视频广告缓存成功")
                showRewardAd(act,ad,showCallBackInvoke,successInvoke)
            }
            // The deprecated no-argument overload is left empty; the overload that receives the ad
            // does the work.
            @Deprecated("Deprecated in Java")
            override fun onRewardVideoCached() {
                //废弃
            }
        })
}

private fun showRewardAd(act: Activity,ttRewardVideoAd:TTRewardVideoAd?, showCallBackInvoke:(Boolean) -> Unit,successInvoke:(Boolean) -> Unit) {
    // The listener below captures this flag. It starts false and only onRewardArrived changes it.
    // Closing before any reward gives successInvoke(false), while a reward with isRewardValid true
    // followed by close gives successInvoke(true).
    var isSuccess = false
    ttRewardVideoAd?.let { ad ->
        if (ad.getMediationManager().isReady()){
            ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                override fun onAdShow() {
                    LogHelper.e("激励视频广告展示")
                    showCallBackInvoke(true)
                    // Once the video is on screen, the throttle is cancelled without waiting for
                    // close.
                    throttle.cancel()
                }
                override fun onAdVideoBarClick() {
                    LogHelper.e("激励视频广告点击")
                }
                override fun onAdClose() {
                    LogHelper.e("激励视频广告关闭")
                    successInvoke(isSuccess)
                    throttle.cancel()
                }
                override fun onVideoComplete() {
                    LogHelper.e("激励视频广告播放完成")
                }
                override fun onVideoError() {
                    LogHelper.e("激励视频广告播放错误")
                    // A playback error is reported as a failed show.
                    showCallBackInvoke(false)
                    throttle.cancel()
                }
                override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                    LogHelper.e("激励视频广告奖励发放: isRewardValid=$isRewardValid")
                    isSuccess = isRewardValid
                }
                override fun onSkippedVideo() {
                    LogHelper.e("激励视频广告跳过")
                }

                @Deprecated("Deprecated in Java")
                override fun onRewardVerify(
                    rewardVerify: Boolean,
                    rewardAmount: Int,
                    rewardName: String?,
                    errorCode: Int,
                    errorMsg: String?
                ) {

                }
            })
            // The listener is attached first so that onAdShow, onRewardArrived and onAdClose reach
            // it.
            ad.showRewardVideoAd(act)
        }else{
            showCallBackInvoke(false)
            throttle.cancel()
            LogHelper.e("激励视频广告未准备好")
        }
    } ?: run{
        // A null ad from the cache callback gets the same failure report as an ad that is not
        // ready.
        showCallBackInvoke(false)
        throttle.cancel()
    }

}
