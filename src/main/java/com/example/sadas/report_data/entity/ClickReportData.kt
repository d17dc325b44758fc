/*
 * Click report payload whose one custom field is the click type, sent under the key clickType.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class ClickReportData(
    private val clickType: String, // 点击事件类型
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["clickType"] = clickType
        return map
    }
}
