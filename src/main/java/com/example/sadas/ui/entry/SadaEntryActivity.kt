/*
 * Routes an external launch to a target screen, and only after the configuration fetch started in
 * initData reports success. The routing parameter is a JSON string read from the launch Uri's
 * "params" query value, or else from the "params" entry of the "bundleInfo" extras bundle. It must
 * hold a "type" string and a "values" object. doDispatch maps the type to a screen. Every path,
 * including bad input, unknown types and exceptions, ends by finishing this activity.
 */
package com.example.sadas.ui.entry

import android.content.Intent
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_audio_book.ui.AudioBookDetailActivity
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.a_short_video.ui.ShortVideoDetailActivity
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.main.MainActivity
import com.example.sadas.ui.media_type.MediaTypeActivity
import com.example.sadas.ui.message_center.MessageCenterActivity
import com.example.sadas.ui.rank.RankActivity
import com.example.sadas.ui.splash.SplashViewModel
import com.example.sadas.ui.web.WebActivity
import com.example.sadas.utils.LogHelper
import org.json.JSONObject

/**
 * Sada导流跳转中转页面activity
 */
class SadaEntryActivity : BaseVmActivity<SplashViewModel>() {

    companion object {
        private const val TAG = "SadaEntryActivity"
    }

    /**
     * Routing runs only inside the configInitSuccess observer, so nothing is dispatched until this
     * fetch succeeds.
     */
    override fun initData() {
        //先获取配置信息
        mViewModel.fetchConfigInfo()
    }

    override fun initObserver() {
        //配置信息获取成功
        mViewModel.configInitSuccess.observe(this) {
            // Precedence example: if the bundle gives A and the Uri gives B, B is used. If the Uri
            // value is missing or empty, A stays.
            var dispatchData: String? = intent.extras?.getBundle("bundleInfo")?.getString("params")
            val tempDispatchData: String? = intent.data?.getQueryParameter("params")
            if (!tempDispatchData.isNullOrEmpty()) {
                dispatchData = tempDispatchData
            }

            LogHelper.d(TAG, "分发参数: $dispatchData")

            //先保证本来的首页存在
            if (SadaActivityManager.mainActivity == null) {
                // Starts the main screen first when none is registered, so it sits under the
                // target screen.
                MainActivity.startActivity(this, 4)
            }

            try {
                if (dispatchData.isNullOrEmpty()) {
                    // Null or empty input is thrown on purpose so it takes the same log-and-finish
                    // path as malformed JSON.
                    throw  IllegalArgumentException()
                }

                // Expected shape is {"type": "...", "values": {...}}. A missing key or a value of
                // the wrong kind throws, and the catch below handles it.
                val dispatchJsonObject = JSONObject(dispatchData)
                val dispatchType = dispatchJsonObject.getString("type")
                val dispatchValueJson = dispatchJsonObject.getJSONObject("values")
                doDispatch(dispatchType, dispatchValueJson)
            } catch (e: Exception) {
                LogHelper.e(TAG, "分发参数格式不正确: $dispatchData")
                finish()
            }
        }
    }

    /**
     * Each branch reads its own keys from values. A missing key throws and is caught here, logged
     * and finished. A type with no matching branch starts nothing.
     */
    private fun doDispatch(dispatchType: String, dispatchValueJson: JSONObject) {
        try {
            when (dispatchType) {
                "mediaDetail" -> {  //广播
                    // mediaId is read for both the second and the fifth argument.
                    AudioBookDetailActivity.startActivity(
                        this, dispatchValueJson.getString("mediaId"),
                        null, null, dispatchValueJson.getString("mediaId")
                    )
                }
                "play" -> { //剧集
                    // subEpisodeId is passed both as the episode argument and as the last
                    // argument.
                    PlayActivity.startActivity(
                        this, dispatchValueJson.getString("mediaId"), dispatchValueJson.getString("subEpisodeId"),
                        null, null, dispatchValueJson.getString("subEpisodeId")
                    )
                }
                "messageList" -> {  //消息中心
                    MessageCenterActivity.startActivity(this)
                }
                "url" -> {  //跳web网页
                    WebActivity.startActivity(this, dispatchValueJson.getString("url"), dispatchValueJson.getString("urlTitle"))
                }
                "shortVideoDetail" -> { //短视频
                    // JSONObject.getBoolean accepts a JSON boolean or the strings "true"/"false".
                    // Anything else throws.
                    ShortVideoDetailActivity.startActivity(
                        this, dispatchValueJson.getString("videoId"),
                        dispatchValueJson.getBoolean("isLandscapeVideo"),
                        null, null, null, null, null, null, false
                    )
                }
                "mediaTypeList" -> { //主播的作品
                    MediaTypeActivity.startActivity(this, dispatchValueJson.getString("anchorTypeId"), null, null)
                }
                "rank" -> { //独家排行榜
                    RankActivity.startActivity(this)
                }
                "dailyShare" -> { //日分享
                    // Daily share has no screen of its own and reaches the main screen through the
                    // dailyShareId extra.
                    Intent(this, MainActivity::class.java)
                        .apply {
                            putExtra("dailyShareId", dispatchValueJson.getString("dailyShareId"))
                        }
                        .also {
                            startActivity(it)
                        }
                }
                else -> {
                }
            }
            // Reached after any branch, including an unknown type, so this activity never stays on
            // screen.
            finish()
        } catch (e: Throwable) {
            // The log shows only the Uri's query value, not the bundle value.
            LogHelper.e(TAG, "分发参数错误: ${intent.data?.getQueryParameter("params") ?: null}")
            finish()
        }
    }

    override fun layoutRes(): Int = R.layout.activity_sada_entry

    override fun viewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java
}
