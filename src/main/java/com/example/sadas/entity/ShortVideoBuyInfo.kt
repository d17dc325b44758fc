package com.example.sadas.entity

/**
 * 短剧购买信息: 单集价格(保留两位小数)与海报
 */
data class ShortVideoBuyInfo(
    val perEpisodePrice: String,
    val videoPoster: String
)
