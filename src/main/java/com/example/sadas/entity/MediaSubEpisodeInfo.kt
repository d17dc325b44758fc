package com.example.sadas.entity

import com.example.sadas.room.table.MediaPlayRecordEntity

/**
 * @Description 影视剧集的每一集实体类
 */
data class MediaSubEpisodeInfo(
    val id: String,
    val index: Int,
    val name: String,
    val albumNameCn: String, // 专辑中文名称
    val albumSubsetNameCn: String, // 专辑子集名称
    val imageUrlList: List<String>,
    var playCount: Int,
    var likeCount: Int, // 点赞数量
    var liked: Boolean, // 是否点赞
    var collected: Boolean, // 是否被收藏
    val duration: Long,
    val audioUrl: String,
    val content: String,
    val mediaName: String, // 剧集名称
    val mediaImageUrl: String, // 剧集图片
    val mediaDesc: String, // 剧集描述
    val mediaUpdateRule: String, // 剧集更新规则文案
    val shareUrl: String, // 分享链接
    val needVip: Boolean, // 是否需要会员权限才能播放
    val mediaPlayRecordEntity: MediaPlayRecordEntity, // 数据库播放数据
)
