/*
 * Loads a full-screen splash ad and shows it in a container the caller supplies. loadSplashAd
 * requests the ad with a slot sized to the screen and a mediation splash request info. Only a
 * successful render leads to showSplashAd, which sets the show and close listener and then puts
 * the splash view into the container. Load failure, render failure or a null rendered ad all end
 * in errorInvoke.
 */
package com.example.sadas.a_ttadv.request

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo
import com.example.sadas.ext.getScreenHeightWindowManager
import com.example.sadas.ext.getScreenWidth
import com.example.sadas.store.csjAdvSplashId
import com.example.sadas.store.csjAppId
import com.example.sadas.store.csjDdAdvCodeId

fun Activity.buildSplashAdSlot(): AdSlot {
    return AdSlot.Builder()
        .setCodeId(csjAdvSplashId)
        .setImageAcceptedSize(getScreenWidth(), getScreenHeightWindowManager())
        .setMediationAdSlot(
            MediationAdSlot.Builder()
                .setMediationSplashRequestInfo(object : MediationSplashRequestInfo(
                    "pangle", csjDdAdvCodeId, csjAppId, ""
                ) {})
                .build()
        )
        .build()
}

fun loadSplashAd(
    act: Activity,
    splashContainer:ViewGroup,
    errorInvoke:() -> Unit,
    closeInvoke:() -> Unit,
    showInvoke:() -> Unit
){
    
    TTAdSdk.getAdManager()
        .createAdNative(act)
        .loadSplashAd(act.buildSplashAdSlot(), object : TTAdNative.CSJSplashAdListener {
            // A load success alone does nothing; showing waits for onSplashRenderSuccess.
            override fun onSplashLoadSuccess(ad: CSJSplashAd?) { }
            override fun onSplashLoadFail(error: CSJAdError?) {
                errorInvoke()
            }
            override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                if (ad != null)showSplashAd(ad,splashContainer,closeInvoke,showInvoke)
                else errorInvoke()
            }
            override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                
                errorInvoke()
            }
        }, 3000
    )
}

fun showSplashAd(ad: CSJSplashAd, container: ViewGroup,closeInvoke: () -> Unit,showInvoke: () -> Unit){
    ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
        override fun onSplashAdShow(csjSplashAd: CSJSplashAd?) {
            showInvoke()
        }
        override fun onSplashAdClick(csjSplashAd: CSJSplashAd?) { }
        override fun onSplashAdClose(csjSplashAd: CSJSplashAd?, p1: Int) {
            // Closing destroys the ad's mediation manager before closeInvoke hands control back.
            csjSplashAd?.mediationManager?.destroy()
            closeInvoke()
        }
    })
    // The listener is set before showSplashView, so the show and close events are delivered.
    ad.showSplashView(container);
}
