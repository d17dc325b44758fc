/*
 * Saves the push registration id to shared preferences when registration is reported; a null id is
 * stored as an empty string.
 */
package com.example.sadas.push

import android.content.Context
import cn.jpush.android.service.JPushMessageService
import com.example.sadas.utils.putSpValue

class SadaJPushMessageService : JPushMessageService() {

    override fun onRegister(context: Context?, registerId: String?) {
        putSpValue("j_push_registration_id_key", registerId ?: "")
    }
}
