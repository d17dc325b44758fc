// Stand-in for StarrySky (com.lzx.starrysky): the global player and its set-up (context, interceptors).
package com.lzx.starrysky

import android.app.Application
import android.content.Context
import com.lzx.starrysky.control.PlayerControl

object StarrySky {
    private var appContext: Context? = null
    internal val interceptors = mutableListOf<StarrySkyInterceptor>()
    private val globalPlayer by lazy { PlayerControl(true) }

    /** Called once from the Application: `StarrySky.init(this).addInterceptor(...)`. */
    @JvmStatic
    fun init(application: Application): StarrySky {
        appContext = application
        return this
    }

    /** Interceptors run in the order added, before each song of the global player is loaded. */
    fun addInterceptor(interceptor: StarrySkyInterceptor): StarrySky {
        if (interceptor !in interceptors) interceptors.add(interceptor)
        return this
    }

    @JvmStatic
    fun with(): PlayerControl = globalPlayer

    internal fun context(): Context = appContext ?: (Class.forName("android.app.ActivityThread")
        .getMethod("currentApplication").invoke(null) as Context).also { appContext = it }
}

/** A player of its own, beside the global one; [withInterceptors] false plays songs without the registered interceptors. */
class StarrySkyPlayer(withInterceptors: Boolean) {
    private val control = PlayerControl(withInterceptors)

    fun setOpenCache(open: Boolean) {
        control.openCache = open
    }

    fun setNotificationSwitch(open: Boolean) {
        control.notificationSwitch = open
    }

    fun with(): PlayerControl = control
}
