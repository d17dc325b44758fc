package com.example.sadas.api

/**
 * 分页数据, 每页10条
 */
data class PagingApiData<T>(
    val records: List<T>?,
    val total: Int?
)
