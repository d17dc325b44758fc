/*
 * Daily share entry for display. liked and likeCount are var and can change in place, and the
 * object goes into a parcel as one JSON string through jsonParcelableCreator.
 */
package com.example.sadas.entity

/**
 * 每日分享条目, publishYear/Month/Day 取自发布时间
 */
data class DailyShareItemInfo(
    val id: String,
    val resourceId: String,
    val imageUrl: String,
    val publishYear: String,
    val publishMonth: String,
    val publishDay: String,
    val title: String,
    val content: String,
    val resourceNameCn: String,
    var liked: Boolean,
    var likeCount: Int,
    val audioUrl: String,
    val duration: Long,
    val shareUrl: String
) : JsonParcelable {
    companion object {
        @JvmField
        val CREATOR = jsonParcelableCreator<DailyShareItemInfo>()
    }
}
