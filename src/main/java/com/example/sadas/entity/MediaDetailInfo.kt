/*
 * Holds the full detail of one media item, with description text and a list of description images.
 */
package com.example.sadas.entity

/**
 * isCollect is a var, so collect state can change in place.
 */
data class MediaDetailInfo(//影片类
    val id: String,
    val name: String,
    val albumNameCn: String,//视频CN title
    val imageUrl: String,//底图
    val needVip: Boolean,
    val playCount: Int,
    val typeName: String,
    val rank: Int,
    val updateRule: String,
    var isCollect: Boolean,
    val description: String,//影片详情
    val descriptionImageList: List<String>
)
