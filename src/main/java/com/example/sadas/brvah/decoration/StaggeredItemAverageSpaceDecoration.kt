/*
 * Gives each non-full-span staggered item a bottom gap and side gaps, so the outer edges get space
 * and the two columns meet with space between them.
 */
package com.example.sadas.brvah.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.example.sadas.utils.dpToPx

/**
 * 两列瀑布流的等宽间距：外侧间距为 space，两列之间也为 space，占满整行的条目不加间距
 */
class StaggeredItemAverageSpaceDecoration(spaceDp: Float = 12f) : RecyclerView.ItemDecoration() {

    private val space = dpToPx(spaceDp).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutParams = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        if (layoutParams.isFullSpan) return
        val spanIndex = layoutParams.spanIndex
        // Column 0 gets a full left and half right gap; any other column gets a half left and full
        // right gap. With space 24 the middle gap is 12 + 12 = 24.
        outRect.left = if (spanIndex == 0) space else space / 2
        outRect.right = if (spanIndex == 0) space / 2 else space
        outRect.bottom = space
    }
}
