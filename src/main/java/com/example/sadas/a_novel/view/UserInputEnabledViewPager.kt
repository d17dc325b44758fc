/*
 * ViewPager whose swiping can be switched off at runtime; when disabled, touch and intercept calls
 * return false, so the pager neither pages nor claims gestures.
 */
package com.example.sadas.a_novel.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class UserInputEnabledViewPager : ViewPager {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Read on every touch event, so a change takes effect from the next event.
     */
    var isUserInputEnabled = true

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (isUserInputEnabled) super.onTouchEvent(ev) else false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (isUserInputEnabled) super.onInterceptTouchEvent(ev) else false
    }
}
