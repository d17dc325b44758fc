/*
 * Update prompt data that goes into a parcel as one JSON string through jsonParcelableCreator.
 */
package com.example.sadas.entity

/**
 * 版本更新信息, updateContent 每项为一行更新内容
 */
data class AppVersionUpdateInfo(
    val versionName: String,
    val updateContent: List<String>,
    val downloadUrl: String,
    val allowSkipUpdate: Boolean
) : JsonParcelable {
    companion object {
        @JvmField
        val CREATOR = jsonParcelableCreator<AppVersionUpdateInfo>()
    }
}
