/*
 * Mutable holder whose fields default to false, 0 and false.
 */
package com.example.sadas.entity

/**
 * 分享面板参数
 */
class ShareEntity {
    var isAudioDaily: Boolean = false
    var resId: Int = 0
    var isPlaying: Boolean = false
}
