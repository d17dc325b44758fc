package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.brvah.MEDIA_BANNER_ITEM_TYPE
import com.example.sadas.entity.MediaInfo

/**
 * 有声 Banner 模板
 * @param instanceName 实例ID
 * @param mediaList 列表
 */
data class TemplateMediaBanner(
    val instanceName: String,
    val mediaList: List<MediaInfo>,
    override val itemType: Int = MEDIA_BANNER_ITEM_TYPE,
) : MultiItemEntity
