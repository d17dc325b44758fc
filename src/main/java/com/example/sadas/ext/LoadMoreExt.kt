/*
 * Maps a LoadMoreStatus onto the adapter's load-more module; the hiding variant handles End itself
 * and hands every other status to setLoadMoreStatus.
 */
package com.example.sadas.ext

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus

/**
 * 按加载更多状态更新列表底部
 */
fun BaseQuickAdapter<*, *>.setLoadMoreStatus(status: LoadMoreStatus) {
    when (status) {
        LoadMoreStatus.Complete -> loadMoreModule.loadMoreComplete()
        LoadMoreStatus.End -> loadMoreModule.loadMoreEnd()
        LoadMoreStatus.Fail -> loadMoreModule.loadMoreFail()
        // Loading needs no call, so the footer keeps whatever state it already shows.
        LoadMoreStatus.Loading -> Unit
    }
}

/**
 * 同 setLoadMoreStatus, 没有更多数据时隐藏底部
 */
fun BaseQuickAdapter<*, *>.setLoadMoreStatusHidingEnd(status: LoadMoreStatus) {
    if (status == LoadMoreStatus.End) loadMoreModule.loadMoreEnd(true) else setLoadMoreStatus(status)
}
