/*
 * Stateless function-typed click handler that opens WeChat customer service through the shared
 * API.
 */
package com.example.sadas.ui.login

import android.view.View
import com.example.sadas.SadaApplication
import com.example.sadas.ext.requestWeChatCustomerService

/**
 * 打开微信客服
 */
object CustomerServiceClickListener : (View) -> Unit {
    override fun invoke(view: View) {
        SadaApplication.wxApi.requestWeChatCustomerService()
    }
}
