package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.entity.MediaTypeInfo

/**
 * 短剧分类模板
 * @param typeList 分类列表
 */
data class TemplateMediaType(
    val typeList: List<MediaTypeInfo>,
    override val itemType: Int = 2,
) : MultiItemEntity
