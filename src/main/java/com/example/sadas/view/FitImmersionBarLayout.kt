/*
 * A FrameLayout that adds the system status bar height to its top padding, keeping any padding
 * already set from attributes.
 */
package com.example.sadas.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 沉浸式状态栏下的占位布局, 顶部留出状态栏高度
 */
class FitImmersionBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Runs once at construction, so a later setPadding call replaces the added space.
        setPadding(paddingLeft, paddingTop + statusBarHeight(), paddingRight, paddingBottom)
    }

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // If the resource is not found, 0 is added and the padding stays as it was.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
