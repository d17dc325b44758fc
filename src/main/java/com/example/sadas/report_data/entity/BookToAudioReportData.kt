/*
 * Wraps one book-to-audio report's book name, episode name, episode index and audio name, exposing
 * them to BaseReportData as a string map.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class BookToAudioReportData(
    private val bookName: String, // 书名
    private val episodeName: String, // 章节名称
    private val videoIndex: String, // 章节序列
    private val audioName: String, // 音频ID
) : BaseReportData() {
    /**
     * Builds a new map on every call.
     */
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["bookName"] = bookName
        map["episodeName"] = episodeName
        map["videoIndex"] = videoIndex
        map["audioName"] = audioName
        return map
    }
}
