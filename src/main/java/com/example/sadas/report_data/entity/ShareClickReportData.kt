/*
 * Share click report payload with the shared content, page id and button type as its three custom
 * fields.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class ShareClickReportData(
    private val shareContent: String, // 分享内容
    private val pageId: String, // 页面ID
    private val buttonType: String, // 按钮类型
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["shareContent"] = shareContent
        map["pageId"] = pageId
        map["buttonType"] = buttonType
        return map
    }
}
