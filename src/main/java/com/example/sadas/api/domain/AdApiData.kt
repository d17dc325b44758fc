/*
 * Ad settings from the server: reward text for each content kind, plus the splash's display
 * seconds and hot-boot flag, all nullable.
 */
package com.example.sadas.api.domain

/**
 * 广告配置: 有声书/短剧/小说的激励次数, 开屏(热启动)配置
 */
data class AdApiData(
    val audioBook: ContentAd?,
    val drama: ContentAd?,
    val book: ContentAd?,
    val firstPage: FirstPage?
) {
    data class ContentAd(val excitation: Excitation?)

    data class Excitation(val reward: String?)

    data class FirstPage(val displaySecond: String?, val hotBoot: Boolean?)
}
