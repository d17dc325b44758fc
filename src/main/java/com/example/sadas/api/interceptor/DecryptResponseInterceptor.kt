/*
 * Reads each response body as text and, when it is at least 20 characters, takes a 16-character
 * key from it and removes that key. It then swaps the first two remaining characters back and
 * hands the result to the decrypt extension with that key. The decrypted text becomes the new
 * body.
 */
package com.example.sadas.api.interceptor

import com.example.sadas.ext.decrypt
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * 描述. 解密响应拦截器
 */
class DecryptResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        // string() consumes the body, so every path that returns after this must build a response
        // with a new body.
        val rawResponse = response.body?.string()
        rawResponse?.let { res ->
            if (res.length < 20) {
                // Short bodies are passed through unchanged, but they still need rebuilding
                // because the original body was already read.
                return response.newBuilder().body(res.toResponseBody(response.body?.contentType())).build()
            }
            // 第3到19位是解密key，去掉key后交换前两位得到密文
            val key = res.substring(3, 19)
            val rawEnc = res.replaceFirst(key, "")
            // Example: the body "abc" followed by sixteen K characters and then "xyz" gives
            // sixteen K's as the key. Removing the key leaves "abcxyz", and the swap turns it into
            // "bacxyz".
            val cipherText = "${rawEnc[1]}${rawEnc[0]}${rawEnc.substring(2, rawEnc.length)}"
            val plainText = cipherText.decrypt(key)
            response = response.newBuilder()
                .body(plainText.toResponseBody())
                .build()
        }
        // When the body is null, the original response is returned untouched.
        return response
    }

}
