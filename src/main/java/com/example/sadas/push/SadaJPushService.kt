/*
 * Empty subclass of JCommonService, inheriting all its behaviour unchanged.
 */
package com.example.sadas.push

import cn.jpush.android.service.JCommonService

class SadaJPushService : JCommonService() {
}
