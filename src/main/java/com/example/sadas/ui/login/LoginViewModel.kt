/*
 * Runs the phone-code and WeChat logins as coroutine jobs. Each path ignores a new request while
 * its own job is still active. Both paths turn pageLoadingShow on before the request and off after
 * it, whether it succeeds or fails, and publish the parsed result to loginResult. On a first
 * login, both also report a registration event and reassign stored media play records to the
 * returned user id.
 */
package com.example.sadas.ui.login

import androidx.lifecycle.MutableLiveData
import com.bytedance.applog.game.GameReportHelper
import com.example.sadas.api.RetrofitClient
import com.example.sadas.api.domain.LoginResultApiData
import com.example.sadas.base.BaseViewModel
import com.example.sadas.room.SadaDatabase
import com.example.sadas.viewmodel.VerifyCodeViewModel
import com.lzx.starrysky.utils.orDef
import kotlinx.coroutines.Job

class LoginViewModel : VerifyCodeViewModel() {
    /**
     * Kept so repeated phone-login calls are dropped while a request is in flight. It is separate
     * from wechatLoginJob, so one login path never blocks the other.
     */
    private var verifyCodeLoginJob: Job? = null
    var wechatLoginJob: Job? = null

    /**
     * Holds the result of whichever login finishes. The apply block runs the first-login side
     * effects before the value is assigned here.
     */
    val loginResult: MutableLiveData<LoginResultApiData> = MutableLiveData()

    fun fetchVerifyCodeLogin(phoneNumber: String, verifyCode: String) {
        // Returns early only when a previous job exists and is active. A null job counts as
        // inactive, so the first call always proceeds.
        if (verifyCodeLoginJob?.isActive.orDef(false)) return
        pageLoadingShow.value = true

        verifyCodeLoginJob = launch(
            block = {
                loginResult.value = RetrofitClient.API_SERVICE.verifyCodeLogin(
                    BaseViewModel.buildJsonRequestBody(
                        mapOf(
                            "mobile" to phoneNumber,
                            "captcha" to verifyCode
                        )
                    )
                ).apiData().apply {
                    // On a first login only, reports registration under the phone channel label
                    // and moves play records to the new user, using "-1" when sadaUserId is null.
                    if (isFirstLogin.orDef(false)) {
                        GameReportHelper.onEventRegister("手机号", true)
                        SadaDatabase.getInstance().mediaPlayRecordDao().updateRecordBelong(sadaUserId ?: "-1")
                    }
                }
                pageLoadingShow.value = false
            },
            error = {
                pageLoadingShow.value = false
            }
        )

    }

    fun fetchWechatLogin(accessToken: String) {
        if (wechatLoginJob?.isActive.orDef(false)) return
        pageLoadingShow.value = true

        wechatLoginJob = launch(
            block = {
                loginResult.value = RetrofitClient.API_SERVICE.wechatLogin(accessToken).apiData().apply {
                    // Same first-login handling as the phone path, but with the WeChat channel
                    // label.
                    if (isFirstLogin.orDef(false)) {
                        GameReportHelper.onEventRegister("微信", true)
                        SadaDatabase.getInstance().mediaPlayRecordDao().updateRecordBelong(sadaUserId ?: "-1")
                    }
                }
                pageLoadingShow.value = false
            },
            error = {
                pageLoadingShow.value = false
            }
        )
    }
}
