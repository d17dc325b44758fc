package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.brvah.MEDIA_SLIDE_RECOMMEND_LIST_ITEM_TYPE
import com.example.sadas.entity.MediaInfo

/**
 * 有声滑动推荐模板
 * @param mediaSlideRecommendTitle 标题
 * @param instanceName 实例ID
 * @param mediaList 列表
 */
data class TemplateMediaSlideRecommend(
    val mediaSlideRecommendTitle: String,
    val instanceName: String,
    val mediaList: List<MediaInfo>,
    override val itemType: Int = MEDIA_SLIDE_RECOMMEND_LIST_ITEM_TYPE,
) : MultiItemEntity
