/*
 * Non-null payment order fields; several names differ from WechatPayInfoApiData's keys.
 */
package com.example.sadas.entity

data class WechatPayInfo(
    val orderId: String,
    val total: Int,
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val nonceStr: String,
    val timeStamp: String,
    val packageValue: String,
    val sign: String
)
