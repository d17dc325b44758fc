/*
 * Holds one media item as listed, with cover images, counts and an optional play record.
 */
package com.example.sadas.entity

/**
 * playRecordIndex and playRecordPercent may be null; imageRatio is a var, and changing it changes
 * equals and hashCode.
 */
data class MediaInfo(
    val id: String,
    val name: String,
    val albumNameCn: String,
    val finished: Boolean,
    val description: String,
    val typeName: String,
    val imageUrl: String,
    val squareImageUrl: String,
    val needVip: Boolean,
    val playCount: Int,
    val updateCount: Int,
    var imageRatio: String,
    val playRecordIndex: Int?,
    val playRecordPercent: String?,
    val bgColorString: String,
    val subscriptType: Int
)
