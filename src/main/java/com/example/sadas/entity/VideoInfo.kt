/*
 * Episode data built for the player. url, the like fields and the three page-state fields are var
 * and change in place. isLandscapeVideo is a stored flag, not worked out here from width and
 * height. The object goes into parcels as one JSON string.
 */
package com.example.sadas.entity

/**
 * 短剧单集视频信息, currentPlayProgress/isSelect/isPlaying 为页面状态
 */
data class VideoInfo(
    val videoId: String,
    val subEpisodeVideoId: String,
    var url: String,
    val name: String,
    val dramaNameCn: String,
    val dramaSubsetNameCn: String,
    val desc: String,
    val poster: String,
    val width: Int,
    val height: Int,
    val duration: Int,
    var liked: Boolean,
    var likeCount: Int,
    val isLandscapeVideo: Boolean,
    val index: Int,
    val totalCount: Int,
    val viewMode: Int,
    val isBuy: Boolean,
    val shareUrl: String,
    var currentPlayProgress: Long,
    var isSelect: Boolean,
    var isPlaying: Boolean
) : JsonParcelable {
    companion object {
        @JvmField
        val CREATOR = jsonParcelableCreator<VideoInfo>()
    }
}
