/*
 * Groups one album's descriptive, count and status values in a data class with value-based
 * equality; every field is nullable, so any value can be absent.
 */
package com.example.sadas.api.domain

data class MediaInfoApiData(
    val id: String?,
    val albumId: String?,
    val albumName: String?,
    val albumNameCn:String?,
    val endStatus: Int?,
    val description: String?,
    val tagNames: String?,
    val posterUrl: String?,
    val squarePosterUrl: String?,
    val vip: Boolean?,
    val playCount: Int?,
    val updateCount: Int?,
    val currentNum: Int?,
    val percentage: String?,
    val color: String?,
    val subscriptType: Int?
)
