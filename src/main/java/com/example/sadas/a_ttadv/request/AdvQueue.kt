/*
 * Holds loaded feed ads so that destroy() can release each one and then empty the list.
 */
package com.example.sadas.a_ttadv.request

import com.bytedance.sdk.openadsdk.TTFeedAd

/**
 * 已加载的信息流广告, 页面销毁时一并销毁
 */
class AdvQueue {
    private val ads = ArrayList<TTFeedAd>()

    fun enqueue(ad: TTFeedAd) {
        ads.add(ad)
    }

    fun destroy() {
        ads.forEach { it.destroy() }
        ads.clear()
    }
}
