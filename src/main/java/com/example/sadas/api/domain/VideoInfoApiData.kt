/*
 * Nullable fields of one drama episode as the server returns them: ids, url, names, size,
 * duration, like state, index and total count, view mode, purchase flag and share url.
 */
package com.example.sadas.api.domain

data class VideoInfoApiData(
    val dramaId: String?,
    val dramaSubsetId: String?,
    val videoUrl: String?,
    val dramaSubsetName: String?,
    val dramaNameCn: String?,
    val dramaSubsetNameCn: String?,
    val description: String?,
    val subsetPosterUrl: String?,
    val width: Int?,
    val height: Int?,
    val duration: Int?,
    val isLike: Boolean?,
    val likeCount: Int?,
    val subsetIndex: Int?,
    val totalCount: Int?,
    val viewMode: Int?,
    val isBuy: Boolean?,
    val shareUrl: String?
)
