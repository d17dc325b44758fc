/*
 * Reports one template-item event by page, instance, position, category and route target; unlike
 * the sibling report classes its fields are public, so callers can read them directly.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class TemplateReportData(
    val pageId: String,
    val instanceName: String,
    val position: String,
    val classify: String,
    val targetName: String
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["pageId"] = pageId
        map["instanceName"] = instanceName
        map["position"] = position
        map["classify"] = classify
        map["targetName"] = targetName
        return map
    }
}
