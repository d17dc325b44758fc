/*
 * Drops calls to execute that come too soon after the last accepted one; the required gap is
 * intervalMillis, or timeoutMillis after any accepted run until cancel is called.
 */
package com.example.sadas.utils

import android.os.SystemClock

/**
 * 节流: 两次执行至少间隔 intervalMillis; 执行中的任务未 cancel 时, 超过 timeoutMillis 才允许再次执行
 */
class Throttle(private val intervalMillis: Long, private val timeoutMillis: Long) {

    private var lastExecuteTime: Long? = null
    private var running = false

    fun execute(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        val last = lastExecuteTime
        // The first call always runs. With interval 500 and timeout 5000, a call 1000 ms after an
        // uncancelled run is dropped.
        if (last != null && now - last < (if (running) timeoutMillis else intervalMillis)) return
        running = true
        lastExecuteTime = now
        action()
    }

    fun cancel() {
        running = false
    }
}
