/*
 * Changes the bound phone number using codes for both the old and new numbers, publishing a
 * RequestOperateResult and, on success, the bind_phone_success bus event.
 */
package com.example.sadas.ui.modify_bind_phone

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.ApiException
import com.example.sadas.api.RequestOperateResult
import com.example.sadas.api.RetrofitClient
import com.example.sadas.viewmodel.VerifyCodeViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

class ModifyBindPhoneViewModel : VerifyCodeViewModel() {

    val modifyPhoneNumberRequestResult = MutableLiveData<RequestOperateResult>()

    /**
     * 更换绑定手机号; 新号码已属于其他账号时带回 "新号码,新验证码", 页面用它去登录该账号
     */
    fun fetchModifyPhoneNumber(newPhoneNumber: String, newPhoneVerifyCode: String, oldPhoneVerifyCode: String) {
        // Loading is raised before the call and cleared on both paths.
        pageLoadingShow.value = true
        launch({
            RetrofitClient.API_SERVICE.modifyPhoneNumber(newPhoneNumber, newPhoneVerifyCode, oldPhoneVerifyCode).apiData()
            pageLoadingShow.value = false
            modifyPhoneNumberRequestResult.value = RequestOperateResult(true, newPhoneNumber)
            LiveEventBus.get("bind_phone_success", Boolean::class.javaObjectType).post(true)
        }, { e ->
            pageLoadingShow.value = false
            // Only an ApiException with code 409 carries a payload: new number N and code C give
            // "N,C", any other failure an empty string.
            modifyPhoneNumberRequestResult.value = RequestOperateResult(
                false,
                if (e is ApiException && e.code == PHONE_ALREADY_BOUND_CODE) "$newPhoneNumber,$newPhoneVerifyCode" else ""
            )
        })
    }

    companion object {
        /**
         * 新手机号已绑定其他账号
         */
        const val PHONE_ALREADY_BOUND_CODE = 409
    }
}
