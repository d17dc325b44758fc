package com.example.sadas.brvah.provider

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.brvah.MEDIA_TURN_ITEM_TYPE
import com.example.sadas.entity.MediaInfo

/**
 * 短剧翻牌模板
 * @param mediaTurnTitle 标题
 * @param instanceName 实例ID
 * @param currentTurnPageIndex 当前显示第几页
 * @param totalTurnPageCount 总共多少页
 * @param mediaList 列表
 */
data class TemplateMediaTurn(
    val mediaTurnTitle: String,
    val instanceName: String,
    var currentTurnPageIndex: Int,
    val totalTurnPageCount: Int,
    val mediaList: List<MediaInfo>,
    override val itemType: Int = MEDIA_TURN_ITEM_TYPE,
) : MultiItemEntity
