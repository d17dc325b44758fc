/*
 * Report payload for a button on the play page, naming the button and the content, work, episode
 * name and index.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class PlayPageClickReportData(
    private val button_name: String, // 按钮名称
    private val play_type: String, // 内容类型
    private val play_content_id: String, // 作品名称
    private val set_name: String, // 章节名称
    private val episode: String, // 章节序列
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        // Keys reuse the snake_case property names as they are, unlike StartPlayReportData.
        map["button_name"] = button_name
        map["play_type"] = play_type
        map["play_content_id"] = play_content_id
        map["set_name"] = set_name
        map["episode"] = episode
        return map
    }
}
