/*
 * Adds two ad calls on top of BaseViewModel's launch: a switch query that answers through a
 * callback, and a display report whose result is ignored. Neither call shows an error toast.
 */
package com.example.sadas.base

import com.example.sadas.api.RetrofitClient

/**
 * 带广告开关查询与广告展示上报的ViewModel
 */
open class AdBaseViewModel : BaseViewModel() {

    /**
     * 查询广告开关
     * @param type 1 信息流/开屏广告, 2 激励视频广告
     * @param value 场景: 1 有声书, 2 短剧, 3 小说, 4 开屏
     * @param needLoading 请求期间是否显示页面loading
     * @param callBack true 表示可以展示广告
     */
    fun adSwitch(type: Int, value: Int, needLoading: Boolean = false, callBack: (Boolean) -> Unit) {
        if (needLoading) pageLoadingShow.value = true
        launch({
            val open = RetrofitClient.API_SERVICE.adSwitch(
                buildJsonRequestBody(mapOf("type" to type, "value" to value))
            ).apiData()
            if (needLoading) pageLoadingShow.value = false
            // Only an explicit true counts as open; null or false data both give false.
            callBack(open == true)
        }, {
            // The error path also clears the loading view when needLoading is set, and it answers
            // false.
            if (needLoading) pageLoadingShow.value = false
            callBack(false)
        }, showErrorToast = false)
    }

    /**
     * 上报广告展示
     */
    fun addAdInfo(levelId: Int, scene: Int) {
        launch({
            RetrofitClient.API_SERVICE.addAdInfo(
                buildJsonRequestBody(mapOf("levelId" to levelId, "scene" to scene))
            ).apiData()
        }, showErrorToast = false)
    }
}
