package com.example.sadas.brvah.provider

import com.example.sadas.entity.MediaInfo

/**
 * 单个榜单
 * @param topRankTitle 标题
 * @param instanceName 实例ID
 * @param mediaList 列表
 */
data class TemplateTopRank(
    val topRankTitle: String,
    val instanceName: String,
    val mediaList: List<MediaInfo>,
)
