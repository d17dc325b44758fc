package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.brvah.MEDIA_TOP_RANK_LIST_ITEM_TYPE

/**
 * 短剧大榜底部榜单模板
 * @param topRankList 榜单列表
 */
data class TemplateTopRankList(
    val topRankList: List<TemplateTopRank>,
    override val itemType: Int = MEDIA_TOP_RANK_LIST_ITEM_TYPE,
) : MultiItemEntity
