/*
 * Tap handler that switches the host activity between landscape and portrait, then posts true on
 * the change_land_scape_play_container bus channel.
 */
package com.example.sadas.a_short_video.ui

import android.content.pm.ActivityInfo
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus

//切换横竖屏，点击事件
internal class OrientationToggleClick(private val fragment: ShortVideoPlayFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.activity?.apply {
            // Any orientation other than exactly landscape, including unspecified, switches to
            // landscape.
            requestedOrientation = if (fragment.activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        LiveEventBus.get("change_land_scape_play_container", Boolean::class.java).post(true)
    }
}
