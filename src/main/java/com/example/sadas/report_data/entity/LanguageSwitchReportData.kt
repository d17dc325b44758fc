/*
 * Report payload for a language switch, carrying the target language under the key language.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class LanguageSwitchReportData(
    private val language: String, // 切换到的语言
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["language"] = language
        return map
    }
}
