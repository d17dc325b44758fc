/*
 * Multi-type list adapter. Each provider passed in is registered, and each item's itemType picks
 * the provider that binds it. The load-more module gets the common load-more view, and its
 * load-more event goes to whatever listener setOnLoadMoreListener last stored, so that listener
 * can be set after construction.
 */
package com.example.sadas.brvah

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.example.sadas.brvah.decoration.LoadMoreViewGoneWhenNotFullPageDecoration

/**
 * 多类型适配器：按 itemType 分发给各个 provider，可开启加载更多
 */
open class SimpleProviderMultiAdapter(
    isEnableLoadMore: Boolean,
    providers: List<BaseItemProvider<out MultiItemEntity>>
) : BaseProviderMultiAdapter<MultiItemEntity>(), LoadMoreModule {

    private var onLoadMoreListener: (() -> Unit)? = null

    init {
        @Suppress("UNCHECKED_CAST")
        providers.forEach { addItemProvider(it as BaseItemProvider<MultiItemEntity>) }
        loadMoreModule.apply {
            setEnableLoadMore(isEnableLoadMore)
            setLoadMoreView(CommonLoadMoreView())
            setOnLoadMoreListener { onLoadMoreListener?.invoke() }
        }
    }

    /**
     * Replaces any earlier listener; until one is set, load-more events do nothing.
     */
    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMoreListener = listener
    }

    override fun getItemType(data: List<MultiItemEntity>, position: Int): Int = data[position].itemType

    /**
     * Besides adding the decoration, it clears the item animator on every attach.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // 布局未占满屏幕则隐藏LoadMoreView（同一列表只加一次）
        if ((0 until recyclerView.itemDecorationCount).none { recyclerView.getItemDecorationAt(it) is LoadMoreViewGoneWhenNotFullPageDecoration }) {
            recyclerView.addItemDecoration(LoadMoreViewGoneWhenNotFullPageDecoration())
        }
        //去除刷新动画闪烁
        recyclerView.itemAnimator = null
    }
}
