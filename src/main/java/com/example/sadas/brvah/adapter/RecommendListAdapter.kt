/*
 * Recommendation-list adapter for a staggered grid: staggered media items keep a single column,
 * while every other item type is set to span the full row when attached.
 */
package com.example.sadas.brvah.adapter

import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.brvah.MEDIA_STAGGERED_ITEM_TYPE
import com.example.sadas.brvah.SimpleProviderMultiAdapter
import com.example.sadas.brvah.VIDEO_MEDIA_STAGGERED_ITEM_TYPE

/**
 * 推荐列表的适配器
 */
class RecommendListAdapter(
  providers: List<BaseItemProvider<out MultiItemEntity>>
) : SimpleProviderMultiAdapter(true, providers) {

  override fun onViewAttachedToWindow(holder: BaseViewHolder) {
    super.onViewAttachedToWindow(holder)
    when(holder.itemViewType) {
      MEDIA_STAGGERED_ITEM_TYPE, VIDEO_MEDIA_STAGGERED_ITEM_TYPE -> {}
      else -> {
        // The cast requires a StaggeredGridLayoutManager; reassigning the params requests a layout
        // so the span change applies.
        val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        layoutParams.isFullSpan = true //占满整行
        holder.itemView.layoutParams = layoutParams
      }
    }
  }
}
