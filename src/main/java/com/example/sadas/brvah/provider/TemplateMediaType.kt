package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.brvah.MEDIA_TYPE_ITEM_TYPE
import com.example.sadas.entity.MediaTypeInfo

/**
 * 短剧分类模板
 * @param typeList 分类列表
 */
data class TemplateMediaType(
    val typeList: List<MediaTypeInfo>,
    override val itemType: Int = MEDIA_TYPE_ITEM_TYPE,
) : MultiItemEntity
