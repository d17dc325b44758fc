/*
 * Scroller that slows a ViewPager's page switch; initViewPagerScroll puts it in place of the
 * pager's own scroller.
 */
package com.example.sadas.a_novel.view

import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class ViewPagerScroller(context: Context?) : Scroller(context, DecelerateInterpolator()) {

    /** 页面切换时长（毫秒） */
    var scrollDuration = 500

    /**
     * Both startScroll overloads pass scrollDuration in place of any duration the pager asks for,
     * so each page switch takes scrollDuration milliseconds.
     */
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }

    /**
     * Puts this scroller into the ViewPager's private mScroller field by reflection; runCatching
     * swallows any failure, which leaves the pager's own scroller in place.
     */
    fun initViewPagerScroll(viewPager: ViewPager) {
        runCatching {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(viewPager, this)
        }
    }
}
