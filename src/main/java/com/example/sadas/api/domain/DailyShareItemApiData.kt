package com.example.sadas.api.domain

/**
 * time 格式为 yyyy-MM-dd...
 */
data class DailyShareItemApiData(
    val id: String?,
    val resourceId: String?,
    val posterUrl: String?,
    val time: String?,
    val resourceName: String?,
    val content: String?,
    val resourceNameCn: String?,
    val isLike: Boolean?,
    val likeCount: Int?,
    val audioUrl: String?,
    val duration: Long?,
    val shareUrl: String?
)
