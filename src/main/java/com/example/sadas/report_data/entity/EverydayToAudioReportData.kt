/*
 * Holds a content name and audio name for one report and returns them from customDataMap under
 * keys of the same names.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class EverydayToAudioReportData(
    private val contentName: String, // 书名
    private val audioName: String, // 音频ID
) : BaseReportData() {

    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["contentName"] = contentName
        map["audioName"] = audioName
        return map
    }
}
