/*
 * LoadSir state view for a failed load, inflated from layout_load_error.
 */
package com.example.sadas.loadsir

import com.example.sadas.R
import com.kingja.loadsir.callback.Callback

/**
 * 加载失败, 点击重试
 */
class ErrorCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_load_error
    }
}
