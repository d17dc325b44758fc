/*
 * Holds one series entry's string ids and sort number, plus a selection flag.
 */
package com.example.sadas.a_audio_book.entity

data class AudioBookSeriesEntity(
    val id: String,
    val seriesId: String,
    val seriesResourceId: String,
    val sortNum: String,
    var isSelected: Boolean = false
)
