package com.example.sadas.api

/**
 * 请求操作结果, operateParams 为操作附带的参数(多个以逗号分隔)
 */
data class RequestOperateResult(
    val operateSuccess: Boolean,
    val operateParams: String = ""
)
