/*
 * Profile held by the app and written into parcels as one JSON string; female is its only nullable
 * field.
 */
package com.example.sadas.entity

/**
 * female 为 null 表示未设置性别
 */
data class UserInfo(
    val id: String,
    val nickname: String,
    val headPicUrl: String,
    val bindPhone: String,
    val female: Boolean?,
    val age: String,
    val city: String,
    val bindWechatName: String,
    val isMember: Boolean,
    val memberExpireTime: String,
    val bindWechat: Boolean
) : JsonParcelable {
    companion object {
        @JvmField
        val CREATOR = jsonParcelableCreator<UserInfo>()
    }
}
