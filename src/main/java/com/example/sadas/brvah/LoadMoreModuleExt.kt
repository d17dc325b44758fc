/*
 * Setter-style wrappers that assign BRVAH load-more module properties, for callers that want
 * method calls.
 */
package com.example.sadas.brvah

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.module.BaseLoadMoreModule

// BRVAH 3.x 中这些是 Kotlin 属性，这里提供方法形式
fun BaseLoadMoreModule.setEnableLoadMore(enable: Boolean) {
    isEnableLoadMore = enable
}

fun BaseLoadMoreModule.setAutoLoadMore(auto: Boolean) {
    isAutoLoadMore = auto
}

fun BaseLoadMoreModule.setLoadMoreView(view: BaseLoadMoreView) {
    loadMoreView = view
}
