package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.brvah.MEDIA_STAGGERED_ITEM_TYPE
import com.example.sadas.entity.MediaInfo

/**
 * 短剧瀑布模板
 * @param media MediaInfo 短剧信息
 * @param position Int 位置
 */
data class TemplateMediaStaggered(
    val media: MediaInfo,
    val position: Int,
    override val itemType: Int = MEDIA_STAGGERED_ITEM_TYPE
) : MultiItemEntity
