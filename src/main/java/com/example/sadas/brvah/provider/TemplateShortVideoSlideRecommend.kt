package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.brvah.SHORT_VIDEO_SLIDE_RECOMMEND_LIST_ITEM_TYPE
import com.example.sadas.entity.VideoMediaInfo

/**
 * 短剧滑动推荐模板
 * @param shortVideoSlideRecommendTitle 标题
 * @param instanceName 实例ID
 * @param shortVideoMediaList 列表
 */
data class TemplateShortVideoSlideRecommend(
    val shortVideoSlideRecommendTitle: String,
    val instanceName: String,
    val shortVideoMediaList: List<VideoMediaInfo>,
    override val itemType: Int = SHORT_VIDEO_SLIDE_RECOMMEND_LIST_ITEM_TYPE,
) : MultiItemEntity
