/*
 * Quick adapter base that switches on and configures the load-more module at construction and
 * forwards load-more events to a callback callers can set.
 */
package com.example.sadas.brvah

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.brvah.decoration.LoadMoreViewGoneWhenNotFullPageDecoration

abstract class SimpleBaseQuickAdapter<T, VH: BaseViewHolder>(
  @LayoutRes private val layoutResId: Int,
  isEnableLoadMore: Boolean = true,
  isAutoLoadMore: Boolean = true,
  loadMoreView: BaseLoadMoreView = CommonLoadMoreView(),
  data: MutableList<T>?
): BaseQuickAdapter<T, VH>(layoutResId, data), LoadMoreModule {

  init {
    loadMoreModule.apply {
      // The lambda reads onLoadMoreListener each time load-more fires, so callers can assign it
      // after construction.
      setOnLoadMoreListener {
        onLoadMoreListener?.invoke()
      }
      // after the listener, which switches load-more on
      setEnableLoadMore(isEnableLoadMore)
      setAutoLoadMore(isAutoLoadMore)
      setLoadMoreView(loadMoreView)
    }
  }

  /**
   * Null by default; while null, load-more events are ignored.
   */
  @set:JvmName("assignOnLoadMoreListener")
  var onLoadMoreListener: (()-> Unit)? = null

  fun setOnLoadMoreListener(listener: () -> Unit) {
    onLoadMoreListener = listener
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    super.onAttachedToRecyclerView(recyclerView)

    // 布局未占满屏幕则隐藏LoadMoreView
    recyclerView.addItemDecoration(LoadMoreViewGoneWhenNotFullPageDecoration())

    //去除刷新动画闪烁
    recyclerView.itemAnimator = null
  }
}
