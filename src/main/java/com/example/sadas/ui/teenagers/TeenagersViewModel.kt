/*
 * Sends the teen-mode switch and password as a JSON body, toggling page loading and reporting true
 * or false on refreshStatus.
 */
package com.example.sadas.ui.teenagers

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel

class TeenagersViewModel : BaseViewModel() {

    /**
     * 青少年模式开关修改成功时为 true
     */
    val refreshStatus = MutableLiveData<Boolean>()

    fun changeIsOn(isOn: Boolean, pwd: String) {
        pageLoadingShow.value = true
        launch({
            RetrofitClient.API_SERVICE.changeIsOn(buildJsonRequestBody(mapOf("isOn" to isOn, "password" to pwd))).apiData()
            pageLoadingShow.value = false
            refreshStatus.value = true
        }, {
            pageLoadingShow.value = false
            // False marks a failed change; observers get a value on either path.
            refreshStatus.value = false
        })
    }
}
