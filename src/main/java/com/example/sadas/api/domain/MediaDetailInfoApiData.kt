package com.example.sadas.api.domain

/**
 * 视频/回放接口返回的原始的 [data] 值的表示
 */
data class MediaDetailInfoApiData(
    val id: String?,
    val albumName: String?,
    val albumNameCn: String?,
    val description: String?,
    val tagNames: String?,
    val posterUrl: String?,
    val vip: Boolean?,
    val playCount: Int?,
    val ranking: Int?,
    val updateRule: String?,
    val isCollect: Boolean?,
    val bannerPosters: List<String>?,
)
