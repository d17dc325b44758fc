/*
 * Holds one drama entry's media details as plain values with no logic of its own; any field may be
 * null, so callers must check each one.
 */
package com.example.sadas.api.domain

/**
 * Equality, hashCode and copy cover all fourteen properties, as for any data class.
 */
data class VideoMediaInfoApiData (
    val dramaId: String?,
    val dramaName: String?,
    val dramaNameCn: String?,
    val description: String?,
    val posterUrl: String?,
    val endStatus: Int?,
    val updateCount: Int?,
    val currentNum: Int?,
    val videoWidth: Int?,
    val videoHeight: Int?,
    val percentage: String?,
    val playTime: Int?,
    val subscriptType: Int?,
    val dramaSubsetId: String?,
)
