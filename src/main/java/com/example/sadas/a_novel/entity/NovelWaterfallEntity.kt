/*
 * One novel of the store's waterfall list; tags are comma-separated text.
 */
package com.example.sadas.a_novel.entity

data class NovelWaterfallEntity(
    val description: String,
    val endStatus: String,
    val id: String,
    val novelName: String,
    val novelNameCn: String,
    val playCount: String,
    val posterUrl: String,
    val tagNameCns: String,
    val tagNames: String,
    val updateCount: String,
    val vip: Boolean
)
