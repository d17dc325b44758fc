/*
 * Acts as a (View) -> Unit click handler that always opens LoginActivity.
 */
package com.example.sadas.loadsir

import android.content.Context
import android.view.View

import com.example.sadas.ui.login.LoginActivity

/**
 * login redirect
 * @property [context] Context
 */
internal class LoginRedirectClick(private val context: Context) : ((View) -> Unit) {
    /**
     * The context comes from the constructor, not from the view that was tapped.
     */
    override fun invoke(view: View) {
        LoginActivity.startActivity(context)
    }

}
