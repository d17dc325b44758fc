package com.example.sadas.a_novel.apidata

/**
 * 书架分页数据
 */
data class BookShelfApiData(
    val records: List<BookShelfListApiData>?,
    val total: Int?
)
