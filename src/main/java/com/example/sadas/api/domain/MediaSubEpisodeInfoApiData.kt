/*
 * Holds one sub-episode record from the API. Every property is nullable, so callers must handle
 * null for each one, including duration, the counts and the flags.
 */
package com.example.sadas.api.domain

/**
 * Data class equality compares all nineteen properties, so two instances are equal only when every
 * field matches.
 */
data class MediaSubEpisodeInfoApiData(
    val id: String?,
    val albumName: String?,
    val description: String?,
    val albumSubsetName: String?,
    val albumNameCn: String?,
    val albumSubsetNameCn: String?,
    val albumSubsetAudioUrl: String?,
    val albumSubsetContent: String?,
    val duration: Long?,
    val posters: String?,
    val isCollect: Boolean?,
    val updateRule: String?,
    val isLike: Boolean?,
    val likeCount: Int?,
    val playCount: Int?,
    val sortNum: Int?,
    val bannerPosters: List<String>?,
    val vip: Boolean?,
    val shareUrl: String?
)
