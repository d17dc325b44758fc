/*
 * Requests an SMS verification code for a phone number. It shows page loading during the call,
 * then posts either a success result carrying the number or a failure result.
 */
package com.example.sadas.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RequestOperateResult
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel

/**
 * 获取短信验证码
 */
open class VerifyCodeViewModel : BaseViewModel() {

    val fetchVerifyCodeResult = MutableLiveData<RequestOperateResult>()

    fun fetchVerifyCode(phoneNumber: String) {
        pageLoadingShow.value = true
        launch({
            RetrofitClient.API_SERVICE.getVerifyCode(buildJsonRequestBody(mapOf("mobile" to phoneNumber))).apiData()
            // Reached only after apiData returns, and loading is turned off before the result is
            // posted.
            pageLoadingShow.value = false
            fetchVerifyCodeResult.value = RequestOperateResult(true, phoneNumber)
        }, {
            // Loading is turned off here as well, so both outcomes clear the indicator.
            pageLoadingShow.value = false
            fetchVerifyCodeResult.value = RequestOperateResult(false)
        })
    }
}
