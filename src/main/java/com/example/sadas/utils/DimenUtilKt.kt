/*
 * Converts between dp and px by the system display density, e.g. 10 dp at density 2.75 gives 27.5
 * px.
 */
@file:JvmName("DimenUtilKt")

package com.example.sadas.utils

import android.content.res.Resources

fun dpToPx(dp: Float): Float {
    return dp * Resources.getSystem().displayMetrics.density
}

@JvmName("floatDpToPx")
fun Float.dpToPx(): Float = dpToPx(this)

fun pxToDp(px: Float): Float {
    return px / Resources.getSystem().displayMetrics.density
}
