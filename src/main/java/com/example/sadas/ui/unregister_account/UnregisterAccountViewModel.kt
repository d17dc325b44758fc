/*
 * Deletes the account with a verification code, toggling page loading and reporting the outcome on
 * unregisterAccountResult.
 */
package com.example.sadas.ui.unregister_account

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RequestOperateResult
import com.example.sadas.api.RetrofitClient
import com.example.sadas.store.clearLoginStore
import com.example.sadas.viewmodel.VerifyCodeViewModel

class UnregisterAccountViewModel : VerifyCodeViewModel() {

    val unregisterAccountResult = MutableLiveData<RequestOperateResult>()

    /**
     * 注销账户, 成功后清除本地登录信息
     */
    fun fetchUnregisterAccount(verifyCode: String) {
        pageLoadingShow.value = true
        launch({
            RetrofitClient.API_SERVICE.unregisterAccount(verifyCode).apiData()
            pageLoadingShow.value = false
            // Local login data is cleared before the result is posted, so observers of success
            // already see the login store cleared.
            clearLoginStore()
            unregisterAccountResult.value = RequestOperateResult(true)
        }, {
            pageLoadingShow.value = false
            unregisterAccountResult.value = RequestOperateResult(false)
        })
    }
}
