/*
 * LoadSir state view shown while content loads.
 */
package com.example.sadas.loadsir

import android.content.Context
import android.view.View
import com.example.sadas.R
import com.kingja.loadsir.callback.Callback

/**
 * 加载中
 */
class LoadingCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_load_loading
    }

    /**
     * Returning true consumes the tap, so touching the loading view never fires a reload.
     */
    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }
}
