/*
 * Logs each request's method and url, then, after the call, the status, url, elapsed milliseconds
 * and body text.
 */
package com.example.sadas.api.interceptor

import com.example.sadas.utils.LogHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 打印请求与响应日志
 */
class HttpResponseLogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        LogHelper.d(TAG, "--> ${request.method} ${request.url}")
        val startTime = System.currentTimeMillis()
        val response = chain.proceed(request)
        // peekBody copies at most 64 KB without consuming the response, so the caller can still
        // read the whole body.
        val body = response.peekBody(MAX_LOG_BYTES).string()
        LogHelper.d(TAG, "<-- ${response.code} ${request.url} (${System.currentTimeMillis() - startTime}ms) $body")
        return response
    }

    companion object {
        private const val TAG = "HttpResponse"
        private const val MAX_LOG_BYTES = 64 * 1024L
    }
}
