/*
 * ViewPager that always tells callers it cannot scroll horizontally in either direction.
 */
package com.example.sadas.a_novel.view

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * 无论往左滑或往右滑，都对外声明不能横向滚动。
 */
class NoScrollHorizontallyViewPager : ViewPager {

    /**
     * Both constructors assert the context with !!, so a null context throws during construction.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?) : super(context!!)

    override fun canScrollHorizontally(direction: Int): Boolean {
        return false
    }
}
