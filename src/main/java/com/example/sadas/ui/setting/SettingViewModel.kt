/*
 * Exposes settings data as LiveData. Each fetch method runs a network call through the inherited
 * launch helper, unwraps the response with apiData, maps it, and sets the result for observers to
 * read.
 */
package com.example.sadas.ui.setting

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.entity.AppVersionUpdateInfo
import com.example.sadas.entity.UserInfo
import com.example.sadas.utils.mapper
import com.jeremyliao.liveeventbus.LiveEventBus

class SettingViewModel : BaseViewModel() {
    val userInfo = MutableLiveData<UserInfo>()
    fun fetchUserInfo(){
        launch({ userInfo.value = RetrofitClient.API_SERVICE.getUserInfo().apiData().mapper() })
    }
    val appVersionUpdateInfo = MutableLiveData<AppVersionUpdateInfo>()
    /**
     * Unlike the other two calls, this one passes showErrorToast = false to launch.
     */
    fun fetchCheckAppVersion(){
        launch({
            appVersionUpdateInfo.value =  RetrofitClient.API_SERVICE.checkAppVersion("20240826").apiData().mapper()
        }, showErrorToast = false)
    }

    fun fetchBindWeChat(wxAccessToken: String) {
        launch({
            RetrofitClient.API_SERVICE.bindWeChat(wxAccessToken).apiData()
            LiveEventBus.get("bind_wechat_success", Boolean::class.javaObjectType).post(true)
        })
    }
}
