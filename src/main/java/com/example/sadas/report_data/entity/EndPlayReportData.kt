/*
 * Report payload for the end of playback, with content, work and episode details, watch time,
 * charge and finished flags and episode count as string fields.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class EndPlayReportData(
    private val playType: String, // 内容类型
    private val bookName: String, // 作品名称
    private val episodeNum: String, // 章节名称
    private val episodeIndex: String, // 章节序列
    private val watchTime: String, // 观看时长
    private val isVip: Boolean, // 是否收费
    private val IsEnd: Boolean, // 是否看完
    private val episodeCount: String, // 总章节数
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["playType"] = playType
        map["bookName"] = bookName
        map["episodeNum"] = episodeNum
        map["episodeIndex"] = episodeIndex
        map["watchTime"] = watchTime
        // Booleans become "true" or "false" through toString.
        map["isVip"] = isVip.toString()
        // The key keeps the capital I, so readers must look up IsEnd.
        map["IsEnd"] = IsEnd.toString()
        map["episodeCount"] = episodeCount
        return map
    }
}
