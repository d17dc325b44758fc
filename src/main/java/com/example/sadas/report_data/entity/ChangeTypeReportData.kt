/*
 * Report payload for switching type, sending the chosen type name as its one custom field,
 * typeName.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class ChangeTypeReportData(
    private val typeName: String, // 切换的类型名称
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["typeName"] = typeName
        return map
    }
}
