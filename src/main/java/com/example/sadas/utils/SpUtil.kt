/*
 * Typed get and put helpers over one private SharedPreferences file, sada_sp, choosing the
 * accessor from the runtime type of the default or value.
 */
@file:JvmName("SpUtil")

package com.example.sadas.utils

import android.content.Context
import android.content.SharedPreferences
import com.example.sadas.SadaApplication

/**
 * A getter, so the file is fetched from the application on every access.
 */
private val sp: SharedPreferences
    get() = SadaApplication.application.getSharedPreferences("sada_sp", Context.MODE_PRIVATE)

/**
 * 读取SharedPreferences, 类型由默认值决定(String/Boolean/Int/Long/Float)
 */
@Suppress("UNCHECKED_CAST")
fun <T> getSpValue(key: String, default: T): T = when (default) {
    is String -> sp.getString(key, default)
    is Boolean -> sp.getBoolean(key, default)
    is Int -> sp.getInt(key, default)
    is Long -> sp.getLong(key, default)
    is Float -> sp.getFloat(key, default)
    else -> throw IllegalArgumentException("unsupported sp value type: $key")
} as T

/**
 * Receiver form of getSpValue, e.g. "k".getSpValue(0) reads an Int; a null default throws
 * IllegalArgumentException.
 */
@JvmName("getSpValueOfKey")
fun <T> String.getSpValue(default: T): T = getSpValue(this, default)

fun <T> putSpValue(key: String, value: T) {
    sp.edit().apply {
        when (value) {
            // null removes the key, so a later read returns the caller's default; an unsupported
            // type throws before apply, so nothing is written.
            null -> remove(key)
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            else -> throw IllegalArgumentException("unsupported sp value type: $key")
        }
    }.apply()
}
