/*
 * Keeps process-wide user, module and advertising state as top-level properties, and reads login
 * data from shared preferences on every access. saveLoginStore and clearLoginStore write the
 * token, user id and teenager-mode flag, then post the new login state on LiveEventBus and update
 * the user id in both analytics SDKs. The other flags live only in memory and reset when the
 * process restarts.
 */
package com.example.sadas.store

import androidx.lifecycle.MutableLiveData
import com.bytedance.applog.AppLog
import com.example.sadas.api.domain.LoginResultApiData
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.putSpValue
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.analytics.MobclickAgent

// 数据报表
var ifFetchShortVideoEnableState: Boolean = false
val userToken: String get() = getSpValue("user_token_key", "")
val userId: String get() = getSpValue("user_id_key", "-1")
val OAID: String get() = getSpValue("sada_oaid", "-1")
val IMEI: String get() = getSpValue("sada_imie", "-1")
var enableShortVideoModule = false // if judge is shortVideo file
var enableCommentModule = false // 是否启用评论模块
/**
 * Without the short-video module the device id is always used. With it, OAID wins unless it still
 * holds the "-1" default, so an OAID of "abc" gives "abc" and a missing OAID falls back to the
 * device id.
 */
val reportId: String get() {
    if (!enableShortVideoModule) {
        return getSpValue("device_id_key", "")
    }
    // 短视频时阅读用oaid
    return if (OAID != "-1") OAID else getSpValue("device_id_key", "")
}
fun isLogin() = userToken.isNotEmpty()
/**
 * The default follows enableShortVideoModule at read time, and a stored language overrides either
 * default.
 */
val userLanguage get() = getSpValue("user_language_key", if (enableShortVideoModule) "uy" else "zh") // uy for 维语

fun saveLoginStore(loginResultApiData: LoginResultApiData) {
    putSpValue("user_token_key", loginResultApiData.token)
    putSpValue("user_id_key", loginResultApiData.sadaUserId)
    putSpValue("teenagers_model_is_open", loginResultApiData.isOn ?: false)

    // Posted after the preferences are written, so observers that read isLogin or userId see the
    // new values.
    LiveEventBus.get("user_login_state_changed", Boolean::class.java).post(true)

    // 友盟登入接口设置userId
    MobclickAgent.onProfileSignIn(loginResultApiData.sadaUserId)

    // 抖音登录接口设置userId
    // 向抖音注册登录的唯一标定 id
    AppLog.setUserUniqueID(loginResultApiData.sadaUserId)
}
fun clearLoginStore() {
    putSpValue("user_token_key", "")
    putSpValue("user_id_key", "-1")
    putSpValue("teenagers_model_is_open", false)

    LiveEventBus.get("user_login_state_changed", Boolean::class.java).post(false)

    // 友盟登出接口重置userId
    MobclickAgent.onProfileSignOff()
    AppLog.setUserUniqueID(null) // 退出登录时需要调用 设置为null

}

// 阅读
var sadaSelfAdvTimes = 0

// 广告
val advIsStartSuccess = MutableLiveData(false) // 广告是否启动成功
// 穿山甲
var csjAppId = "YOUR_CSJ_APP_ID" // CSJ_APPID
var csjDdAdvCodeId = "YOUR_CSJ_DD_ADV_CODE_ID" //CSJ_DD_ADV_CODE_ID
var csjAdvSplashId = "YOUR_CSJ_ADV_SPLASH_ID" //CSJ_ADV_SPLASH_ID
var csjAdvVideoId = "YOUR_CSJ_ADV_VIDEO_ID" //CSJ_ADV_VIDEO_ID
var csjAdvNovelPageId = "YOUR_CSJ_ADV_NOVEL_PAGE_ID" //CSJ_ADV_NOVEL_PAGE_ID

/** 推荐流 **/
var isRecommend = false
var recommendScrollY = 0 // 列表滚动高度
var recommendIconIsShow = false
var audioBookRewardTimes = 1
var dramaRewardTimes = 1
var bookRewardTimes = 1

// 关于时间的
var warmStartDisplaySecond = 300 //单位秒 冷启动结束5分钟内再次进入视为热启动
var warmStartSwitch = false //开屏强唤醒开关
