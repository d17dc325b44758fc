/*
 * Loads one feed ad for the novel page and hands its rendered view back through callbacks.
 * loadNativeAd builds a slot with buildNativeAdSlot and asks the SDK for a feed ad. It records the
 * first ad in the shared advQueue, and handleAdRendering then attaches render, show and dislike
 * listeners before calling render. The view callback receives null whenever loading, the express
 * check or rendering fails, so callers must handle a missing view.
 */
package com.example.sadas.a_ttadv.request

import android.app.Activity
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.example.sadas.store.csjAdvNovelPageId
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.dpToPx

/**
 * Shared by every loadNativeAd call and created lazily on the first one; each loaded ad is
 * enqueued here.
 */
var advQueue: AdvQueue? = null
// 构建广告插槽
fun buildNativeAdSlot(advHeight: Int): AdSlot {
    return AdSlot.Builder()
        .setCodeId(csjAdvNovelPageId)
        .setExpressViewAcceptedSize(300F, 0F)
        .setImageAcceptedSize(dpToPx(300f).toInt(), 0)
        .setAdCount(1)
        .setMediationAdSlot(MediationAdSlot.Builder()
            .setMuted(true)
            .build())
        .build()
}
// 加载信息流
fun loadNativeAd(act: Activity, onFinish: (View?) -> Unit, poseId: () -> Unit, advHeight: Int){
    if (advQueue == null)advQueue = AdvQueue()
    TTAdSdk.getAdManager()
        .createAdNative(act)
        .loadFeedAd(buildNativeAdSlot(advHeight), object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                LogHelper.e("$code" +  "----------信息流广告加载失败-----" + message);
                onFinish(null)
            }
            override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                LogHelper.e("信息流广告加载成功")
                // Only the first ad of the list is used; a null or empty list reports a null
                // view.
                ads?.firstOrNull()?.let { mTTFeedAd ->
                    advQueue?.enqueue(mTTFeedAd)
                    // 处理广告渲染逻辑
                    handleAdRendering(act, mTTFeedAd, onFinish, poseId)
                } ?: onFinish(null)
            }
        })
}

private fun handleAdRendering(
    activity: Activity,
    mTTFeedAd: TTFeedAd,
    viewInvoke: (View?) -> Unit,
    showInvoke: () -> Unit
) {
    // Only ads whose mediation manager reports express rendering are rendered; a null manager or a
    // non-express ad falls through to the elvis and reports a null view at once.
    mTTFeedAd.mediationManager
        ?.takeIf { it.isExpress }
        ?.let {
            mTTFeedAd.setExpressRenderListener(
                object : MediationExpressRenderListener {
                    override fun onRenderSuccess(
                        view: View?, width: Float, height: Float, isExpress: Boolean
                    ) {
                        // The ad's own adView is handed on, not the view argument of this
                        // callback.
                        viewInvoke(mTTFeedAd.adView)
                    }

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {
                        LogHelper.e("feed express onRenderFail");
                        viewInvoke(null)
                    }

                    override fun onAdClick() {
                        LogHelper.e("feed express onAdClick");
                    }

                    override fun onAdShow() {
                        LogHelper.e("feed express show")
                        LogHelper.e("slotId: " + mTTFeedAd.mediationManager.showEcpm.slotId)
                        // showInvoke fires on the impression, which is separate from delivery of
                        // the view.
                        showInvoke()
                    }
                }
            )
            // 设置负反馈回调
            mTTFeedAd.setDislikeCallback(
                activity, object : TTAdDislike.DislikeInteractionCallback {
                    override fun onShow() {}
                    override fun onSelected(
                        position: Int, value: String, enforce: Boolean
                    ) {
                        // Choosing any dislike reason destroys the ad; the show and cancel events
                        // do nothing.
                        mTTFeedAd.destroy()
                    }

                    override fun onCancel() {}
                })

            // The listeners are set first so that the render result reaches them.
            mTTFeedAd.render()
        } ?: viewInvoke(null)
}
