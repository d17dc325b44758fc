/*
 * Splits the space between columns so every column keeps the same width, and gives every row but
 * the first a top gap; lists without a GridLayoutManager get no offsets.
 */
package com.example.sadas.brvah.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.utils.dpToPx

/**
 * 网格列表各列等宽：列与列之间、行与行之间的间距都为 spaceDp
 */
class GridItemAverageSpaceDecoration(spaceDp: Float) : RecyclerView.ItemDecoration() {

    private val space = dpToPx(spaceDp).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = layoutManager.spanCount
        val column = layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
        // Example: spanCount 3 and space 12 give column 0 left 0 and right 8, column 1 left 4 and
        // right 4, column 2 left 8 and right 0. Each item loses 8 px, and adjacent gaps sum to 12.
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        if (layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount) > 0) outRect.top = space
    }
}
