/*
 * Non-null counterpart of AdConfigApiData's ad id fields.
 */
package com.example.sadas.entity

data class AdConfigEntity(
    val csjAppId: String,
    val csjDdAdvCodeId: String,
    val csjAdvSplashId: String,
    val csjAdvVideoId: String,
    val csjAdvNovelPageId: String
)
