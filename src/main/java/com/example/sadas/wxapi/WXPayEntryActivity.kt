/*
 * Receives WeChat payment results: the launch intent goes to the shared API, which calls onResp.
 * The activity closes at once without animation, then posts each WeChat pay result's extData to a
 * success, cancel or failure event, and cancel and failure also show a toast.
 */
package com.example.sadas.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.SadaApplication
import com.example.sadas.ext.showToast
import com.example.sadas.utils.LogHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity: Activity(), IWXAPIEventHandler {

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        SadaApplication.wxApi.handleIntent(intent, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SadaApplication.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Finishing first lets the transition override below suppress this activity's closing
        // animation.
        finish()

        // overrideActivityTransition exists from API 34; older versions use
        // overridePendingTransition, both with no animation.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            overridePendingTransition(0, 0)
        }

        // Responses that are not PayResp, or not of the pay type, only close the activity.
        if (resp is PayResp) {
            if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                LogHelper.d("WXPayEntryActivity", resp.extData)
                // 0 means success and -2 means the user cancelled; any other code, such as -1,
                // posts sada_pay_failed.
                when(resp.errCode) {
                    0 -> {
                        LiveEventBus.get("sada_pay_success", String::class.java).post(resp.extData)
                    }
                    -2 -> {
                        // With no top activity the toast is skipped, but the event is still
                        // posted.
                        SadaActivityManager.topActivity?.let {
                            it.showToast(R.string.pay_cancel_text)
                        }
                        LiveEventBus.get("sada_pay_cancel", String::class.java).post(resp.extData)
                    }
                    else -> {
                        SadaActivityManager.topActivity?.let {
                            it.showToast(R.string.pay_failed_text)
                        }
                        LiveEventBus.get("sada_pay_failed", String::class.java).post(resp.extData)
                    }
                }
            }
        }
    }
}
