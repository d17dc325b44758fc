/*
 * A nullable chapter list entry, as the API returns it.
 */
package com.example.sadas.a_novel.apidata

/**
 * 章节列表条目
 */
data class ChapterInfoApiData(
    val novelSubSetId: String?,
    @get:JvmName("isBuyValue")
    val isBuy: Boolean?,
    @get:JvmName("isFreeValue")
    val isFree: Boolean?,
    val novelSubsetName: String?,
    val novelSubsetNameCn: String?,
    val playCount: String?,
    val sortNum: Int?
) {
    /**
     * JvmName renames the property getters, so these functions keep the isBuy and isFree JVM
     * names.
     */
    fun isBuy(): Boolean? = isBuy

    fun isFree(): Boolean? = isFree
}
