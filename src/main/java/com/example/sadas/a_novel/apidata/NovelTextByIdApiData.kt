/*
 * One chapter's text response, in which every field may be null.
 */
package com.example.sadas.a_novel.apidata

data class NovelTextByIdApiData(
    val novelSubsetName: String?,
    val novelSubsetNameCn: String?,
    val novelText: String?,
    val isBuy: Boolean?,
    val viewMode: Int?
)
