/*
 * Carries a novel's ids, names, bookshelf flag, description, tags, cover and subset count; as a
 * plain class, its instances compare by reference.
 */
package com.example.sadas.a_novel.entity

class NovelDetailEntity(
    val albumId:String,
    val isInBookshelf:Boolean,
    val novelId:String,
    val novelName:String,
    val novelNameCn:String,
    val albumNameCn:String,
    val playInt:Int,
    val shouldNovelSubset:String,
    val description:String,
    val tagNames:List<String>,
    val cover:String,
    val novelSubSetSum:Int,
    val lastUpdateTimeStamp:Long,
    )
