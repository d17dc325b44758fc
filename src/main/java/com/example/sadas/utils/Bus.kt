/*
 * Wraps LiveEventBus so callers post and observe events on a named string channel, with the
 * payload class taken from the reified type argument. observe and observeSticky stop with the
 * LifecycleOwner, the Forever variants are tied to no lifecycle, and the Sticky variants also
 * receive a value posted before they subscribed.
 */
package com.example.sadas.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

/***************** 总线管理类 *******************/
object Bus {

    /**
     * 发送事件
     */
    inline fun <reified T> post(channel: String, value: T) {
        LiveEventBus.get(channel, T::class.java).post(value)
    }

    /**
     * 接受事件
     */
    inline fun <reified T> observe(channel: String, owner: LifecycleOwner, noinline observer: (T) -> Unit) {
        // The lambda is wrapped in an Observer, which stores it, so it must be noinline even
        // though the function is inline.
        LiveEventBus.get(channel, T::class.java).observe(owner, Observer<T> { observer(it) })
    }
    inline fun <reified T> observeForever(channel: String, noinline observer: (T) -> Unit) {
        LiveEventBus.get(channel, T::class.java).observeForever(Observer<T> { observer(it) })
    }

    inline fun <reified T> observeSticky(channel: String, owner: LifecycleOwner, noinline observer: (T) -> Unit) {
        LiveEventBus.get(channel, T::class.java).observeSticky(owner, Observer<T> { observer(it) })
    }
    inline fun <reified T> observeStickyForever(channel: String, noinline observer: (T) -> Unit) {
        LiveEventBus.get(channel, T::class.java).observeStickyForever(Observer<T> { observer(it) })
    }

}
