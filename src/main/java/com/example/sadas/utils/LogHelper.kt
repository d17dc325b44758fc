/*
 * Thin wrappers over android.util.Log; d, e and i also take just a message under the tag Sada.
 */
package com.example.sadas.utils

import android.util.Log

/**
 * 日志工具
 */
object LogHelper {

    private const val DEFAULT_TAG = "Sada"

    fun d(tag: String, msg: String?) {
        // toString turns a null message into the text null.
        Log.d(tag, msg.toString())
    }

    fun d(msg: String?) = d(DEFAULT_TAG, msg)

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    fun e(msg: String?) = e(DEFAULT_TAG, msg)

    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun i(msg: String?) = i(DEFAULT_TAG, msg)

    fun v(tag: String, msg: String?) {
        Log.v(tag, msg.toString())
    }
}
