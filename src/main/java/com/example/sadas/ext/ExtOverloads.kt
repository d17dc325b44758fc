/*
 * Top-level functions that forward to extension functions and properties, taking the receiver as
 * their first argument. @file:JvmName exposes them to Java as static methods of ExtOverloads. Each
 * one only calls its extension, so all behaviour, including how a null Context is handled, lives
 * in the extension.
 */
@file:JvmName("ExtOverloads")

package com.example.sadas.ext

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.tencent.mm.opensdk.openapi.IWXAPI

// 扩展函数的普通函数写法(接收者作为第一个参数)

fun getColorCompat(context: Context?, colorResId: Int) = context.getColorCompat(colorResId)

fun getStringCompat(context: Context?, stringResId: Int) = context.getStringCompat(stringResId)

fun getDrawableCompat(context: Context?, drawableResId: Int) = context.getDrawableCompat(drawableResId)

fun showToast(context: Context?, messageResId: Int) = context.showToast(messageResId)

fun showToast(context: Context?, message: String) = context.showToast(message)

fun getScreenWidth(context: Context) = context.getScreenWidth()

fun getScreenHeight(context: Context) = context.getScreenHeight()

fun getScreenHeightWindowManager(context: Context) = context.getScreenHeightWindowManager()

fun needHideSoftInput(view: View, ev: MotionEvent?) = view.needHideSoftInput(ev)

fun makeInfiniteScaleAnimator(view: View) = view.makeInfiniteScaleAnimator()

fun requestWeChatCustomerService(api: IWXAPI) = api.requestWeChatCustomerService()

fun payFor(extData: String) = extData.payFor()

fun phoneNumber(text: String) = text.phoneNumber()

fun safePhone(phone: String) = phone.safePhone()

/**
 * isCharge is an extension property, so this wraps a property read rather than a call.
 */
fun isCharge(viewMode: Int) = viewMode.isCharge

fun novelIsLock(viewMode: Int, isBuy: Boolean) = viewMode.novelIsLock(isBuy)

fun isShowAdvAward(viewMode: Int, isBuy: Boolean) = viewMode.isShowAdvAward(isBuy)
