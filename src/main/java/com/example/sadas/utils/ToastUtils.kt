/*
 * Shows a short toast whose view is the custom toast layout with the message filled into its text
 * view.
 */
package com.example.sadas.utils

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.example.sadas.R
import com.example.sadas.SadaApplication

/**
 * 自定义样式的Toast
 */
object ToastUtils {

    @Suppress("DEPRECATION")
    fun showToast(context: Context?, message: String) {
        // A null context falls back to the application, so callers without a screen can still show
        // the toast.
        val ctx = context ?: SadaApplication.application
        val view = LayoutInflater.from(ctx).inflate(R.layout.layout_common_toast, null)
        view.findViewById<TextView>(R.id.tvToastContent).text = message
        Toast.makeText(ctx.applicationContext, message, Toast.LENGTH_SHORT).apply {
            // Replacing a Toast's view is deprecated, which is why the method suppresses the
            // warning.
            this.view = view
        }.show()
    }
}
