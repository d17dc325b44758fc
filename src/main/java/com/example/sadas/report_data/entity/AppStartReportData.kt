/*
 * App start report payload: customDataMap returns start type, ad request count and ad-shown flag,
 * all passed in as strings, in a new map keyed by property name.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class AppStartReportData(
    private val startType: String, // 启动类型 0 冷启动 1 热启动
    private val requestTimes: String, // 广告请求次数
    private val isShowAdv: String, // 是否展示广告
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["startType"] = startType
        map["requestTimes"] = requestTimes
        map["isShowAdv"] = isShowAdv
        return map
    }
}
