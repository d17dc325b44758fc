/*
 * Reading report payload: work name, episode name, reading time and episode index, each sent as a
 * string under its property name.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class ReadScriptReportData(
    private val bookName: String, // 作品名称
    private val episodeName: String, // 章节名称
    private val readTime: String, // 阅读时长
    private val episodeIndex: String, // 章节序列
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["bookName"] = bookName
        map["episodeName"] = episodeName
        // readTime is sent as the caller formatted it; no unit is applied here.
        map["readTime"] = readTime
        map["episodeIndex"] = episodeIndex
        return map
    }
}
