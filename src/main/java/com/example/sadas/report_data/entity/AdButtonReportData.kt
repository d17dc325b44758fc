/*
 * Report payload for an ad button: customDataMap returns a new map with the five constructor
 * strings keyed by their property names, for example freeCount under "freeCount".
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class AdButtonReportData(
    private val category: String, // 内容类型
    private val name: String, // 内容名称
    private val bookName: String, // 章节名称
    private val chapterEnum: String, // 章节序列
    private val freeCount: String, // 按钮类型/免费次数
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["category"] = category
        map["name"] = name
        map["bookName"] = bookName
        map["chapterEnum"] = chapterEnum
        map["freeCount"] = freeCount
        return map
    }
}
