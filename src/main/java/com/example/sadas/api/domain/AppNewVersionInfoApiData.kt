package com.example.sadas.api.domain

/**
 * versionDescription 以逗号分隔多行更新内容
 */
data class AppNewVersionInfoApiData(
    val appVersion: String?,
    val versionDescription: String?,
    val versionUrl: String?,
    val isForceUpdate: Boolean?
)
