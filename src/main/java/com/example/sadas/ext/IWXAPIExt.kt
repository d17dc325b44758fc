/*
 * Extension functions on the WeChat SDK's IWXAPI build and send login, account-bind,
 * customer-service, web-page share, image share and payment requests. Each public function first
 * calls weChatEnable, which returns false and shows a toast when WeChat is not installed. Customer
 * service and payment then also compare the installed WeChat's supported API level against a
 * minimum through customerServiceEnable or payEnable. The functions return nothing and report no
 * outcome themselves.
 */
package com.example.sadas.ext

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.SadaApplication
import com.example.sadas.entity.WechatPayInfo
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * Asks for the snsapi_userinfo scope; the state value is what tells a login response apart from a
 * bind response.
 */
fun IWXAPI.requestWeChatLogin() {
    if (!weChatEnable()) {
        return
    }
    val req = SendAuth.Req()
    req.scope = "snsapi_userinfo"
    req.state = "sada_wx_login"
    sendReq(req)
}

/**
 * Same authorization request as requestWeChatLogin, differing only in state, so the response can
 * be routed to binding.
 */
fun IWXAPI.requestWeChatBind() {
    if (!weChatEnable()) {
        return
    }
    val req = SendAuth.Req()
    req.scope = "snsapi_userinfo"
    req.state = "sada_wx_bind"
    sendReq(req)
}

fun IWXAPI.requestWeChatCustomerService() {
    // The install check runs before the API-level check, so a missing WeChat shows only the
    // install toast.
    if (!weChatEnable()) {
        return
    }
    if (!customerServiceEnable()) {
        return
    }
    val req = WXOpenCustomerServiceChat.Req()
    req.corpId = "YOUR_CORP_ID"
    req.url = "https://work.weixin.qq.com/kfid/YOUR_KFID"
    sendReq(req)
}

fun IWXAPI.shareWeb(
    shareTitle: String,
    shareContent: String,
    shareWebUrl: String,
    shareImageUrl: String,
    shareToFriend: Boolean
) {
    // The share is sent from a Glide callback, so this function returns before sendReq runs.
    if (!weChatEnable()) {
        return
    }
    try {
        // Glide decodes the image at 128x128 to use as the link thumbnail.
        Glide.with(SadaApplication.application).asBitmap().load(shareImageUrl)
            .into(object : CustomTarget<Bitmap>(128, 128) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val req = SendMessageToWX.Req()
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = shareWebUrl
                    val msg = WXMediaMessage(webpage)
                    msg.title = shareTitle
                    msg.description = shareContent
                    msg.setThumbImage(resource)
                    // true shares into a chat session, false into the Timeline feed.
                    req.scene =
                        if (shareToFriend) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
                    req.message = msg
                    sendReq(req)
                }

                // A load that is cleared rather than finished or failed sends no share at all.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                // A failed image load still shares the link, only without a thumbnail.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    val req = SendMessageToWX.Req()
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = shareWebUrl
                    val msg = WXMediaMessage(webpage)
                    msg.title = shareTitle
                    msg.description = shareContent
                    msg.setThumbImage(null)
                    req.scene =
                        if (shareToFriend) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
                    req.message = msg
                    sendReq(req)
                }
            })
    } catch (_: Exception) {
        // Covers exceptions thrown while starting the load, again sending the share without a
        // thumbnail.
        val req = SendMessageToWX.Req()
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareWebUrl
        val msg = WXMediaMessage(webpage)
        msg.title = shareTitle
        msg.description = shareContent
        msg.setThumbImage(null)
        req.scene =
            if (shareToFriend) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        req.message = msg
        sendReq(req)
    }
}

fun IWXAPI.shareBitmap(shareBitmap: Bitmap, shareToFriend: Boolean) {
    if (!weChatEnable()) {
        return
    }
    val req = SendMessageToWX.Req()
    val messageObject = WXMediaMessage()
    messageObject.mediaObject = WXImageObject(shareBitmap)
    // The thumbnail is a third of each side, e.g. 900x600 gives 300x200; a side under 3 pixels
    // gives 0, which createScaledBitmap rejects with IllegalArgumentException.
    messageObject.setThumbImage(
        Bitmap.createScaledBitmap(
            shareBitmap,
            shareBitmap.width / 3,
            shareBitmap.height / 3,
            true
        )
    )
    req.message = messageObject
    req.scene =
        if (shareToFriend) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
    sendReq(req)
    // Recycles the caller's bitmap right after sending, so the caller must not draw or reuse it
    // afterwards.
    shareBitmap.recycle()
}

/**
 * Copies the prepared payment fields unchanged into a PayReq; extraData travels in extData.
 */
fun IWXAPI.requestPay(
    wechatPayInfo: WechatPayInfo,
    extraData: String
) {
    if (!weChatEnable()) {
        return
    }
    if (!payEnable()) {
        return
    }
    val req = PayReq()
    req.appId = wechatPayInfo.appId
    req.partnerId = wechatPayInfo.partnerId
    req.prepayId = wechatPayInfo.prepayId
    req.nonceStr = wechatPayInfo.nonceStr
    req.timeStamp = wechatPayInfo.timeStamp
    req.packageValue = wechatPayInfo.packageValue
    req.sign = wechatPayInfo.sign
    req.extData = extraData
    sendReq(req)
}

/**
 * Shows the toast on the top activity when there is one, otherwise with the application context.
 */
private fun IWXAPI.weChatEnable(): Boolean {
    val enable = isWXAppInstalled
    if (!enable) {
        SadaActivityManager.topActivity.apply {
            showToast(this ?: SadaApplication.application, R.string.please_install_wechat_text)
        }
    }
    return enable
}

private fun IWXAPI.customerServiceEnable(): Boolean {
    // Minimum WeChat API level that supports opening customer service chat
    val enable = wxAppSupportAPI >= 671090490
    if (!enable) {
        SadaActivityManager.topActivity.apply {
            showToast(this ?: SadaApplication.application, R.string.please_update_wechat_text)
        }
    }
    return enable
}

private fun IWXAPI.payEnable(): Boolean {
    // Minimum WeChat API level that supports payment
    val enable = wxAppSupportAPI >= 570425345
    if (!enable) {
        SadaActivityManager.topActivity.apply {
            showToast(this ?: SadaApplication.application, R.string.please_update_wechat_text)
        }
    }
    return enable
}
