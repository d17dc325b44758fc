/*
 * Adds a fixed set of headers to each outgoing OkHttp request, then sends the rebuilt request down
 * the chain. The headers are the device id, access token, app version, client type, language and a
 * push registration id read from shared preferences.
 */
package com.example.sadas.api.interceptor

import com.example.sadas.store.reportId
import com.example.sadas.store.userLanguage
import com.example.sadas.store.userToken
import com.example.sadas.utils.getSpValue
import okhttp3.Interceptor
import okhttp3.Response

/**
 *
 *一些常用的header参数
 */
class CommonParamsInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addHeader appends, so if the request already carries one of these names, the new value
        // is added beside it rather than replacing it.
        val builder = request.newBuilder()
            .addHeader("deviceId" , reportId)
            .addHeader("X-Access-Token", userToken)
            .addHeader("X-APP-VERSION", "v1.2.4")
            .addHeader("X-APP-CLIENT", "Android")
            .addHeader("X-APP-LANGUAGE", userLanguage)
            .addHeader("X-APP-J-PUSH-REGISTRATION-ID", getSpValue("j_push_registration_id_key", ""))

        return chain.proceed(builder.build())
    }


}
