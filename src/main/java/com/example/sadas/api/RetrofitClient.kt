/*
 * Builds one shared OkHttp client with 60-second timeouts and a pooled set of connections, and
 * wraps it in a Retrofit instance that uses the configured base URL and Gson conversion. It then
 * exposes a lazily created ApiService proxy, so every API call goes through the same client and
 * its interceptors.
 */
package com.example.sadas.api

import com.example.sadas.BuildConfig
import com.example.sadas.api.interceptor.CommonParamsInterceptor
import com.example.sadas.api.interceptor.DecryptResponseInterceptor
import com.example.sadas.api.interceptor.HttpResponseLogInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit客户端
 */
object RetrofitClient {

    private val OK_HTTP_CLIENT: OkHttpClient = OkHttpClient.Builder()
        .apply {
            // The call timeout covers the whole call, from connecting to reading the body.
            callTimeout(60, TimeUnit.SECONDS)
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            // Keeps at most 5 idle connections and closes each after 60 seconds idle.
            connectionPool(ConnectionPool(5, 60, TimeUnit.SECONDS))
            // Application interceptors run in the order they are added, so the common parameters
            // are applied before logging.
            addInterceptor(CommonParamsInterceptor())
            addInterceptor(HttpResponseLogInterceptor())

            // 环境标识为 "2" 或 "1" 时总是解密服务端响应，否则由 NEED_DECRYPT_SERVER_RESPONSE 决定
            if ("2" == "2" || "2" == "1" || BuildConfig.NEED_DECRYPT_SERVER_RESPONSE) {
                addInterceptor(DecryptResponseInterceptor())
            }
        }.build()

    internal val RETROFIT = Retrofit.Builder()
        .client(OK_HTTP_CLIENT)
        .baseUrl(BuildConfig.API_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * The proxy is created on first access and then reused for later calls.
     */
    val API_SERVICE: ApiService by lazy {
        RETROFIT.create(ApiService::class.java)
    }
}
