/*
 * Holds the string channel names in the form Bus.post and Bus.observe take as their channel
 * argument, and JvmName fixes the facade class to BusKt so Java code reaches them as BusKt
 * constants. An event reaches only observers that use the identical string, so each value must
 * stay unique across the file, because two constants with the same string would share one channel.
 * Most values are the constant name in lower case, while RECOMMEND_SCROLL_TO_TOP keeps upper case;
 * only string equality matters, so renaming a constant is harmless but changing its value splits
 * senders from receivers.
 */
@file:JvmName("BusKt")

package com.example.sadas.utils

// 阅读器中点击书架
const val READ_CLICK_BOOK_SHELF = "read_click_book_shelf"

/**
 * A channel separate from READ_CLICK_BOOK_SHELF despite the shared prefix, so a post on one never
 * reaches observers of the other.
 */
const val READ_BOOK_SHELF_RESULT = "read_book_shelf_result"

// 阅读获取分页信息
const val READ_NOVEL_DATA_PAGING = "read_novel_data_paging"

// 刷新小说书架
const val NOVEL_SHELF_REFRESH = "novel_shelf_refresh"

// 书架小说替换
const val REPLACE_NOVEL_SHELF = "replace_novel_shelf"

// 阅读器中点击ViewPager
const val READ_CLICK_VIEW_PAGER = "read_click_view_pager"

// 阅读器左边点击ViewPager
const val READ_CLICK_VIEW_PAGER_LEFT = "read_click_view_pager_left"

// 阅读器右边点击ViewPager
const val READ_CLICK_VIEW_PAGER_RIGHT = "read_click_view_pager_right"

// 小说阅读页返回
const val READ_ACT_BACK = "read_act_back"

// 微信登录成功获取到的accessToken
const val WX_LOGIN_ACCESS_TOKEN = "wx_login_access_token"

// 打开小说自由阅读模式
const val OPEN_FREE_READ_MODEL = "open_free_read_model"

// 绑定微信成功获取到的accessToken
const val WX_BIND_ACCESS_TOKEN = "wx_bind_access_token"

// 绑定手机号成功
const val BIND_PHONE_SUCCESS = "bind_phone_success"

// 绑定微信成功
const val BIND_WECHAT_SUCCESS = "bind_wechat_success"

// 首页推荐直接获取到第一条数据的id
const val GET_FIRST_RECOMMEND_MEDIA_ID = "get_first_recommend_media_id"

// 用户登录状态改变
const val USER_LOGIN_STATE_CHANGED = "user_login_state_changed"

// banner页面颜色改变
const val BANNER_COLOR_CHANGE = "banner_color_change"

// 推荐页滚动到顶部
const val RECOMMEND_SCROLL_TO_TOP = "RECOMMEND_SCROLL_TO_TOP"

// 分享点赞成功
const val DAILY_SHARE_LIKE_SUCCESS = "daily_share_like_success"

// 分享取消点赞成功
const val DAILY_SHARE_DISLIKE_SUCCESS = "daily_share_dislike_success"

// 播放详情分集点赞成功
const val MEDIA_SUB_EPISODE_LIKE_SUCCESS = "media_sub_episode_like_success"

// 播放详情分集取消点赞成功
const val MEDIA_SUB_EPISODE_DISLIKE_SUCCESS = "media_sub_episode_dislike_success"

// 播放详情收藏成功
const val MEDIA_COLLECT_SUCCESS = "media_collect_success"

// 播放详情取消收藏成功
const val MEDIA_UN_COLLECT_SUCCESS = "media_un_collect_success"

// 动漫评论发布成功
const val PUBLISH_COMMENT_SUCCESS = "publish_comment_success"

// 短视频解锁状态重置
const val SHORT_VIDEO_UNLOCK_STATE_RESET = "short_video_unlock_state_reset"

// 选择有声书分集
const val SELECT_AUDIO_BOOK_SERIES = "select_audio_book_series"

// 切换横屏播放容器
const val CHANGE_LAND_SCAPE_PLAY_CONTAINER = "change_land_scape_play_container"

// 切换到视频分类
const val SWITCH_TO_HOME_SHORT_VIDEO_TAB = "switch_to_home_short_video_tab"

// 切换到发现分类
const val SWITCH_TO_HOME_FOUND_TAB = "switch_to_home_found_tab"

// 切换在播放详情播放影片
const val SWITCH_MEDIA_TO_PLAY = "switch_media_to_play"

// 切换开通vip tab
const val SWITCH_TO_VIP_TAB = "switch_to_vip_tab"

// 支付成功
const val SADA_PAY_SUCCESS = "sada_pay_success"

// 支付取消
const val SADA_PAY_CANCEL = "sada_pay_cancel"

// 支付失败
const val SADA_PAY_FAILED = "sada_pay_failed"

// 订阅未开通会员vip订阅
const val SUB_BOOK_VIP = "sub_book_vip"

// 弹出升级vip弹窗
const val OPEN_BUY_VIP_OR_SUB_EPISODE_MEDIA_DIALOG = "open_buy_vip_or_sub_episode_media_dialog"

/**
 * Shares its prefix with OPEN_BUY_VIP_OR_SUB_EPISODE_MEDIA_DIALOG but is a distinct string, so the
 * two channels never deliver to each other's observers.
 */
const val OPEN_BUY_VIP_OR_SUB_EPISODE_REFRESH_BOOK = "open_buy_vip_or_sub_episode_refresh_book"

// 关闭购买成功弹窗
const val DISMISS_BUY_VIP_SUCCESS_DIALOG = "dismiss_buy_vip_success_dialog"

// 刷新用户信息
const val USER_INFO_UPDATE = "user_info_update"

// 是否生成订单
const val IS_CREATE_ORDER = "is_create_order"

// 播放页影片播放量增加
const val MEDIA_PLAY_COUNT_ADDED = "media_play_count_added"

// 显示小火箭
const val SHOW_SMALL_ROCKET = "show_small_rocket"
