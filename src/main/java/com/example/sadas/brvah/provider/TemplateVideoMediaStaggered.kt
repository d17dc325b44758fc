package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.brvah.VIDEO_MEDIA_STAGGERED_ITEM_TYPE
import com.example.sadas.entity.VideoMediaInfo

/**
 * 短剧视频瀑布模板
 * @param videoMedia 短剧信息
 * @param position 位置
 */
data class TemplateVideoMediaStaggered(
    val videoMedia: VideoMediaInfo,
    val position: Int,
    override val itemType: Int = VIDEO_MEDIA_STAGGERED_ITEM_TYPE,
) : MultiItemEntity
