/*
 * Tab click report payload whose one custom field is the tab type, keyed tabType.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class TabClickReportData(
    private val tabType: String, // Tab类型
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["tabType"] = tabType
        return map
    }
}
