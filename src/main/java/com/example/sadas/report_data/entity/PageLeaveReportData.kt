/*
 * Describes one page visit, from entry to exit, with the page and what led to it, and hands all
 * eight values to BaseReportData as a string map.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class PageLeaveReportData(
    private val pageId: String, // 页面ID
    private val pageName: String, // 页面名称
    private val inTime: String, // 进入页面时间戳
    private val outTime: String, // 离开页面时间戳
    private val fromPageId: String, // 来源页面ID
    private val fromEventId: String, // 来源点击事件
    private val fromVideoId: String, // 来源视频ID
    private val fromAudioId: String, // 来源音频ID
) : BaseReportData() {
    /**
     * Times arrive as strings and are copied unchanged; no duration or comparison of inTime with
     * outTime is made here.
     */
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["pageId"] = pageId
        map["pageName"] = pageName
        map["inTime"] = inTime
        map["outTime"] = outTime
        map["fromPageId"] = fromPageId
        map["fromEventId"] = fromEventId
        map["fromVideoId"] = fromVideoId
        map["fromAudioId"] = fromAudioId
        return map
    }
}
