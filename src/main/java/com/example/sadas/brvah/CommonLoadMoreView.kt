/*
 * Inflates a load-more layout, by default layout_common_load_more, and gives BRVAH the four child
 * views it toggles for the loading, complete, end and fail states. A subclass may pass another
 * layout, as long as it has the same four ids.
 */
package com.example.sadas.brvah

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R

/**
 * 通用加载更多视图：加载中 / 加载完成 / 没有更多 / 加载失败
 */
open class CommonLoadMoreView(@LayoutRes private val layoutId: Int = R.layout.layout_common_load_more) : BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.llLoadMoreLoadingVew)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.llLoadMoreCompleteVew)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.llLoadMoreEndVew)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.flLoadMoreFailVew)
}
