package com.example.sadas.api.domain

/**
 * 登录接口返回的原始的 [data] 值的表示
 */
data class LoginResultApiData(
    val token: String?,
    val sadaUserId: String?,
    val isFirstLogin: Boolean?,
    val isOn: Boolean?
)
