/*
 * View-type ids for the multi-type adapters; RecommendListAdapter keeps the two staggered types in
 * one column and gives every other type the full row.
 */
package com.example.sadas.brvah

/**
 * Adapter的Type定义
 */
const val MEDIA_STAGGERED_ITEM_TYPE = 0x00 //图片瀑布流显示

const val MEDIA_BANNER_ITEM_TYPE = 0x01 //图片Banner轮播图

const val MEDIA_TYPE_ITEM_TYPE = 0x02 //图片类型选择

const val MEDIA_TURN_ITEM_TYPE = 0x03 //图片播放滚动

const val MEDIA_TOP_RANK_LIST_ITEM_TYPE = 0x04 //图片排行列表

const val MEDIA_ALBUM_RECOMMEND_LIST_ITEM_TYPE = 0x05 //图片专辑推荐列表

const val MEDIA_SLIDE_RECOMMEND_LIST_ITEM_TYPE = 0x06 //图片猜你喜欢列表

const val VIDEO_MEDIA_STAGGERED_ITEM_TYPE = 0x07 //视频瀑布流显示

const val SHORT_VIDEO_SLIDE_RECOMMEND_LIST_ITEM_TYPE = 0x08 //短视频轮动推荐列表
