/*
 * Initialises the ad SDK with the stored app id and mediation turned on, then starts it. On
 * success it posts true to advIsStartSuccess; on failure it only logs the code and message.
 */
package com.example.sadas.a_ttadv.request

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.csjAppId
import com.example.sadas.utils.LogHelper

/**
 * 穿山甲(聚合)广告 SDK 初始化与启动, 启动成功后 advIsStartSuccess 为 true
 */
object TTAdManagerHolder {

    fun init(context: Context) {
        // The early return applies only after a start has reported success; a call made while a
        // start is still pending goes through init again.
        if (advIsStartSuccess.value == true) return
        TTAdSdk.init(
            context.applicationContext,
            TTAdConfig.Builder()
                .appId(csjAppId)
                .useMediation(true)
                .build()
        )
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                advIsStartSuccess.postValue(true)
            }

            override fun fail(code: Int, msg: String?) {
                LogHelper.e("TTAdManagerHolder", "广告SDK启动失败: $code $msg")
            }
        })
    }
}
