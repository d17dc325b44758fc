/*
 * Flips selection of the view given at construction, not of the clicked view.
 */
package com.example.sadas.ui.login

import android.view.View

/**
 * 切换隐私协议勾选状态
 */
class PolicyStateClickListener(private val view: View) : (View) -> Unit {
    override fun invoke(clickView: View) {
        view.isSelected = !view.isSelected
    }
}
