/*
 * Nullable ad ids as parsed from the server's ad configuration.
 */
package com.example.sadas.api.domain

data class AdConfigApiData(
    val csjAppId: String?,
    val csjDdAdvCodeId: String?,
    val csjAdvSplashId: String?,
    val csjAdvVideoId: String?,
    val csjAdvNovelPageId: String?
)
