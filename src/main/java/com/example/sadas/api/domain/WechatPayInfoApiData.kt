package com.example.sadas.api.domain

/**
 * 微信支付下单参数, 字段名即服务端json key
 */
data class WechatPayInfoApiData(
    val orderId: String?,
    val total: Int?,
    val appid: String?,
    val partnerId: String?,
    val prepayId: String?,
    val nonceStr: String?,
    val timestamp: String?,
    val packageVal: String?,
    val sign: String?
)
