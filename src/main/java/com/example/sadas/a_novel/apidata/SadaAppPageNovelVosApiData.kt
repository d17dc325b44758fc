/*
 * Describes one novel inside a BookStoreApiData list, and every field may be null.
 */
package com.example.sadas.a_novel.apidata

/**
 * playCount, updateCount and tagNames are typed as Strings, not numbers or lists.
 */
data class SadaAppPageNovelVosApiData(
    val color: String?,
    val description: String?,
    val endStatus: String?,
    val novelId: String?,
    val novelName: String?,
    val novelNameCn: String?,
    val pageId: String?,
    val playCount: String?,
    val posterUrl: String?,
    val tagNameCns: String?,
    val tagNames: String?,
    val updateCount: String?,
    val vip: Boolean?
)
