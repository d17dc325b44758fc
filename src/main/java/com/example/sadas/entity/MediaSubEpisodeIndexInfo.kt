package com.example.sadas.entity

/**
 * @Description 子剧集 bean
 */
data class MediaSubEpisodeIndexInfo(
    val id: String,
    val name: String,
    val albumSubsetNameCn: String, // 专辑子集名
    val playCount: String,
    val duration: Long,
    val index: Int,
    var alreadyPlayTime: Long, // 已经播放的时长
    var playCompleteOnce: Boolean, // 是否完整播放过
    val bought: Boolean, // 是否已购买
    var inPlayed: Boolean, // 是否正在播放
    var pauseState: Boolean, // 暂停播放状态
    val viewMode: Int, // 展示模式
)
