/*
 * LoadSir state view for a signed-out user, whose login button gets a LoginRedirectClick handler.
 */
package com.example.sadas.loadsir

import android.content.Context
import android.view.View
import com.example.sadas.R
import com.example.sadas.ext.singleClick
import com.kingja.loadsir.callback.Callback

/**
 * 未登录, 点击去登录
 */
class NotLoginCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_load_not_login
    }

    override fun onViewCreate(context: Context?, view: View?) {
        // With no context the button is left without a handler.
        context ?: return
        view?.findViewById<View>(R.id.tvGotoLogin)?.singleClick(LoginRedirectClick(context))
    }

    /**
     * Taps elsewhere on the view are consumed and trigger no reload.
     */
    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }
}
