/*
 * Binds a phone number with a verification code, raising page loading during the call and
 * publishing the outcome on bindPhoneNumberRequestResult.
 */
package com.example.sadas.ui.bind_phone

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RequestOperateResult
import com.example.sadas.api.RetrofitClient
import com.example.sadas.viewmodel.VerifyCodeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

class BindPhoneViewModel : VerifyCodeViewModel() {

    val bindPhoneNumberRequestResult = MutableLiveData<RequestOperateResult>()

    /**
     * 绑定手机号
     */
    fun fetchBindPhoneNumber(phoneNumber: String, verifyCode: String) {
        pageLoadingShow.value = true
        launch({
            RetrofitClient.API_SERVICE.bindPhone(phoneNumber, verifyCode).apiData()
            pageLoadingShow.value = false
            bindPhoneNumberRequestResult.value = RequestOperateResult(true, phoneNumber)
            // Only a successful bind carries the number in the result and posts bind_phone_success
            // for other screens.
            LiveEventBus.get("bind_phone_success", Boolean::class.javaObjectType).post(true)
        }, {
            pageLoadingShow.value = false
            // A failure clears loading too and reports false with no payload.
            bindPhoneNumberRequestResult.value = RequestOperateResult(false)
        })
    }
}
