package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.brvah.MEDIA_ALBUM_RECOMMEND_LIST_ITEM_TYPE
import com.example.sadas.entity.MediaInfo

/**
 * 专辑推荐列表模板
 * @param recommendTitle 标题
 * @param recommendType 模板类型（决定背景）
 * @param instanceName 实例ID
 * @param mediaList 列表
 */
data class TemplateAlbumRecommend(
    val recommendTitle: String,
    val recommendType: Int,
    val instanceName: String,
    val mediaList: List<MediaInfo>,
    override val itemType: Int = MEDIA_ALBUM_RECOMMEND_LIST_ITEM_TYPE,
) : MultiItemEntity
