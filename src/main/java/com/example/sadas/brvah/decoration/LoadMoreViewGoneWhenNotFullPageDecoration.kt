/*
 * On every draw, sets each load-more item visible when the list can scroll in either direction,
 * and invisible otherwise.
 */
package com.example.sadas.brvah.decoration

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 列表内容未占满一屏时隐藏 LoadMoreView，占满后再显示
 */
class LoadMoreViewGoneWhenNotFullPageDecoration : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Being able to scroll up or down means the content overflows the list, which is taken as
        // a full page.
        val fullPage = parent.canScrollVertically(1) || parent.canScrollVertically(-1)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val holder = parent.getChildViewHolder(child) ?: continue
            if (holder.itemViewType == BaseQuickAdapter.LOAD_MORE_VIEW) {
                val visibility = if (fullPage) View.VISIBLE else View.INVISIBLE
                // Writes visibility only when it differs from the target value.
                if (child.visibility != visibility) child.visibility = visibility
            }
        }
    }
}
