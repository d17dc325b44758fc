/*
 * JvmName exposes these as static StoreGetters methods for Java callers.
 */
@file:JvmName("StoreGetters")

package com.example.sadas.store

// 以函数形式读取 store 中的属性

fun getEnableShortVideoModule() = enableShortVideoModule

fun getUserLanguage() = userLanguage

fun getReportId() = reportId

fun getUserId() = userId
