/*
 * ViewPager2 page scaling by distance from the center page.
 */
package com.example.sadas.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * 滑动推荐的缩放效果：居中的页面为原大小，两侧的页面缩小
 */
class MediaSlideRecommendTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // Position 0 gives 1.0, 0.5 gives 0.925, and any offset of 1 or more stays at 0.85.
        val scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position).coerceAtMost(1f))
        page.scaleX = scale
        page.scaleY = scale
    }

    companion object {
        private const val MIN_SCALE = 0.85f
    }
}
