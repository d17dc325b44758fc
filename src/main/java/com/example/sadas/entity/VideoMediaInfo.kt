/*
 * Immutable data class describing a video; its four playRecord fields are nullable, so each may be
 * null independently.
 */
package com.example.sadas.entity

/**
 * Equality, hashing and copy cover every constructor field.
 */
data class VideoMediaInfo(
	val id: String,
	val name: String,
	val dramaNameCn: String,
	val finished: Boolean,
	val description: String,
	val imageUrl: String,
	val updateCount: Int,
	/**
	 * 是否为横屏
	 */
	val isLandscapeVideo: Boolean,

	val playRecordSubEpisodeVideoId: String?,
	val playRecordIndex: Int?,
	val playRecordPercent: String?,
	val playRecordProgress: Long?,
	val subscriptType: Int,

)
