/*
 * Describes one album subset's names, duration, counts, access flags and sort order; every field
 * is nullable, so callers must handle missing values.
 */
package com.example.sadas.api.domain

data class MediaSubEpisodeIndexApiData(
    val albumSubSetId : String?,
    val albumSubsetName : String?,
    val albumSubsetNameCn : String?,
    val duration : Long?,
    val playCount : Int?,
    val isFree : Boolean?,
    val isBuy: Boolean?,
    val sortNum: Int?,
    val viewMode:Int?
)
