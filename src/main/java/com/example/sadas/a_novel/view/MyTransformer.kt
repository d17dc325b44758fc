/*
 * Page transformer of the novel tab's store/shelf pager: the page leaving fades out while the
 * page coming in fades in.
 */
package com.example.sadas.a_novel.view

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class MyTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = if (position <= -1f || position >= 1f) 0f else 1f - abs(position)
    }
}
