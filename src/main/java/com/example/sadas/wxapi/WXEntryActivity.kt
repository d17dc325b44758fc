/*
 * Receives WeChat SDK callbacks by handing each launch intent to the shared API, which calls back
 * onReq or onResp here; a successful authorization's code is posted as an event chosen by its
 * state value.
 */
package com.example.sadas.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.example.sadas.SadaApplication
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity: Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SadaApplication.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent current so later reads see this redelivered intent rather than the one
        // that first started the activity.
        setIntent(intent)
        SadaApplication.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null) {
            finish()
            return
        }
        if (resp.errCode == 0 && resp.type == 1) {
            // Responses that are not SendAuth.Resp yield an empty code and state, so no event is
            // posted, and an unrecognised state posts nothing either.
            val code = (resp as? SendAuth.Resp)?.code ?: ""
            val state = (resp as? SendAuth.Resp)?.state ?: ""
            if (state == "sada_wx_login") {
                LiveEventBus.get("wx_login_access_token", String::class.java).post(code)
            } else if (state == "sada_wx_bind") {
                LiveEventBus.get("wx_bind_access_token", String::class.java).post(code)
            }
        }
        finish()
    }
}
