/*
 * Payment report payload: product type and id, reward id and amount, amount actually paid and
 * source episode index, copied into a new map keyed by property name.
 */
package com.example.sadas.report_data.entity

import com.example.sadas.report_data.BaseReportData

class PayReportData(
    private val productType: String, // 产品类型
    private val productId: String, // 产品ID
    private val rewardId: String, // 目标名称
    private val rewardMoney: String, // 奖励金额
    private val realPayMoney: String, // 实付金额
    private val fromIndex: String, // 来源章节序列
) : BaseReportData() {
    override fun customDataMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["productType"] = productType
        map["productId"] = productId
        map["rewardId"] = rewardId
        // Amounts pass through as the caller's text, with no formatting here.
        map["rewardMoney"] = rewardMoney
        map["realPayMoney"] = realPayMoney
        map["fromIndex"] = fromIndex
        return map
    }
}
