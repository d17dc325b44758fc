package com.example.sadas.api.domain

/**
 * gender: 0 女, 其他 男
 */
data class UserInfoApiData(
    val id: String?,
    val nickName: String?,
    val avatar: String?,
    val phone: String?,
    val gender: Int?,
    val age: String?,
    val city: String?,
    val wxNickName: String?,
    val isMember: Boolean?,
    val memberExpireTime: String?,
    val openId: String?
)
