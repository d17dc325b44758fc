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
import com.jeremyliao.liveeventbus.core.Observable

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
    inline fun <reified T> observe(channel: String, lifecycleOwner: LifecycleOwner, noinline observer: (T) -> Unit) {
        // The lambda is wrapped in an Observer, which stores it, so it must be noinline even
        // though the function is inline.
        LiveEventBus.get(channel, T::class.java).observe(lifecycleOwner, Observer<T> { observer(it) })
    }

    /**
     * 获取事件通道, 由调用方自行 post/observe
     */
    inline fun <reified T> observe(channel: String): Observable<T> = LiveEventBus.get(channel, T::class.java)

    fun <T> get(channel: String, type: Class<T>): Observable<T> = LiveEventBus.get(channel, type)

    inline fun <reified T> LiveEventBus(channel: String): Observable<T> = LiveEventBus.get(channel, T::class.java)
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
