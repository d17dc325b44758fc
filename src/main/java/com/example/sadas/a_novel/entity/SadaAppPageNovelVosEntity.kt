/*
 * Holds one novel's listing data, in which every field is text except vip, a plain true or false
 * flag.
 */
package com.example.sadas.a_novel.entity

data class SadaAppPageNovelVosEntity (

    val description: String,
    val endStatus: String,
    val novelId: String,
    val novelName: String,
    val novelNameCn: String,
    val playCount: String,
    val posterUrl: String,
    val tagNameCns: String,
    val tagNames: String,
    val updateCount: String,
    val vip: Boolean
)
