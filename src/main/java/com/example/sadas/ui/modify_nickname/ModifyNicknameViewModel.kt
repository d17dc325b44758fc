/*
 * Updates the nickname, holding page loading during the call and reporting the result, with the
 * new nickname on success, through modifyNicknameResult.
 */
package com.example.sadas.ui.modify_nickname

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RequestOperateResult
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

class ModifyNicknameViewModel : BaseViewModel() {

    val modifyNicknameResult = MutableLiveData<RequestOperateResult>()

    /**
     * 修改昵称, 头像不变
     */
    fun fetchModifyNickname(nickname: String) {
        pageLoadingShow.value = true
        launch({
            RetrofitClient.API_SERVICE.modifyUserInfo(null, nickname).apiData()
            pageLoadingShow.value = false
            modifyNicknameResult.value = RequestOperateResult(true, nickname)
            // user_info_update goes out only after a successful change.
            LiveEventBus.get("user_info_update", Boolean::class.javaObjectType).post(true)
        }, {
            pageLoadingShow.value = false
            // Failure reports false without a payload.
            modifyNicknameResult.value = RequestOperateResult(false)
        })
    }
}
