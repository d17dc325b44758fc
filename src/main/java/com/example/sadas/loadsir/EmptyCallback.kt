/*
 * Supplies the LoadSir empty-data layout; returning true from onReloadEvent keeps taps on it from
 * triggering a reload.
 */
package com.example.sadas.loadsir

import android.content.Context
import android.view.View

import com.example.sadas.R
import com.kingja.loadsir.callback.Callback

/**
 * 空数据
 */
class EmptyCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_load_empty
    }

    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }
}
