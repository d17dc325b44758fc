// Stand-in for StarrySky (com.lzx.starrysky): MainLooper runs work on the main thread; orDef gives a default for null.
package com.lzx.starrysky.utils

import android.os.Handler
import android.os.Looper

class MainLooper private constructor() : Handler(Looper.getMainLooper()) {

    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else post(runnable)
    }

    companion object {
        private val looper by lazy { MainLooper() }

        @JvmStatic
        fun getInstance(): MainLooper = looper
    }
}

fun Boolean?.orDef(default: Boolean = false): Boolean = this ?: default
