package com.example.sadas.a_novel.apidata

/*
小说详情页(小说简介页)的Json解析模型
*
* */

class NovelDetailApiData(
    val albumId: String?,
    val isInBookshelf: Boolean?,
    val novelId: String?,
    val novelName: String?,
    val novelNameCn: String?,
    val albumNameCn: String?,
    val playInt: Int?,
    val shouldNovelSubset: String?,
    val description: String?,
    val tagNames: List<String>?,
    val cover: String?,
    val novelSubSetSum: Int?,
    val lastUpdateTimeStamp: Long?

)
