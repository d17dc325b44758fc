package com.example.sadas.brvah

import com.example.sadas.R

/**
 * 不显示任何内容的加载更多视图
 */
class CommonNullLoadMoreView : CommonLoadMoreView(R.layout.layout_common_null_load_more)
