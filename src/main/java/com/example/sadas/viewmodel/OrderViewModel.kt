/*
 * Runs at most one create-order request at a time and shows the page loading flag while it runs. A
 * new call cancels an earlier request that is still active. The companion constants name the kinds
 * of purchase and the source pages that callers pass in.
 */
package com.example.sadas.viewmodel

import com.example.sadas.SadaApplication
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.AdBaseViewModel
import com.example.sadas.ext.requestPay
import com.example.sadas.utils.mapper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzx.starrysky.utils.orDef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class OrderViewModel : AdBaseViewModel() {

    private var createOrderJob: Job? = null

    fun fetchCreateOrder(
        payProductInfo: String,
        payFor: String,
        payFrom: String,
        isSingle: Boolean,
        targetName: String,
        videoIndex: String
    ) {
        // The older request is cancelled, so only the newest request goes on to clear the loading
        // flag.
        if (createOrderJob?.isActive.orDef()) {
            createOrderJob?.cancel()
        }
        pageLoadingShow.value = true
        // The second block clears the loading flag that was set just before the launch.
        createOrderJob = launch(
            { fetchCreateOrderBlock(payProductInfo, payFor, isSingle, payFrom, targetName, videoIndex, this) },
            { pageLoadingShow.value = false }
        )
    }

    /**
     * 服务端创建订单后拉起微信支付, extData 为 "payFor=payFrom", 支付结果由 WXPayEntryActivity 分发
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun fetchCreateOrderBlock(
        payProductInfo: String,
        payFor: String,
        isSingle: Boolean,
        payFrom: String,
        targetName: String,
        videoIndex: String,
        scope: CoroutineScope
    ) {
        val wechatPayInfo = RetrofitClient.API_SERVICE.createOrder(payProductInfo, payFor.toInt()).apiData()?.mapper()
        LiveEventBus.get("is_create_order", Boolean::class.javaObjectType).post(true)
        pageLoadingShow.value = false
        wechatPayInfo?.let { SadaApplication.wxApi.requestPay(it, "$payFor=$payFrom") }
    }

    suspend fun vipPackageListAsync() = RetrofitClient.API_SERVICE.getVipPackageList()

    suspend fun shortVideoBuyInfoAsync(videoId: String) = RetrofitClient.API_SERVICE.getShortVideoBuyInfo(videoId)

    companion object {
        const val PAY_FOR_SADA_VIP = "1"
        const val PAY_FOR_AUDIO = "2"
        const val PAY_FOR_SHORT_VIDEO = "3"

        /**
         * 来源页，自己
         */
        const val PAY_FROM_SELF = "self"

        /**
         * 冒泡
         */
        const val PAY_FROM_POP_WINDOW = "popWindow"

        /**
         * 视频页
         */
        const val PAY_FROM_SHORT_VIDEO = "video"

        /**
         * 听书页
         */
        const val PAY_FROM_AUDIO = "audio"

        /**
         * 领书页
         */
        const val PAY_FROM_NOVEL = "book"
    }
}
