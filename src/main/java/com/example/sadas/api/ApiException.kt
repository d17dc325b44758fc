package com.example.sadas.api

/**
 * 业务异常, code 为服务端返回的业务码
 */
class ApiException(val code: Int, override val message: String) : Exception(message)
