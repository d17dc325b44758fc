/*
 * Records one pop-up window event, with its type, category, route target and clicked button, and
 * returns the four values from customDataMap under their own names.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class PopWindowReportData(
    private val windowType: String, // 弹窗类型
    private val classify: String, // 类型
    private val targetName: String, // 路由目标
    // 点击事件类型
    private val buttonType: String,
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["windowType"] = windowType
        map["classify"] = classify
        map["targetName"] = targetName
        map["buttonType"] = buttonType
        return map
    }
}
