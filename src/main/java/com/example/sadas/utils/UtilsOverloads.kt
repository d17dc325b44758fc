/*
 * Top-level wrappers that pass their first argument as the receiver of the mapper and loadImage
 * extensions. They are published under the JvmName UtilsOverloads, so Java can call them as static
 * methods.
 */
@file:JvmName("UtilsOverloads")

package com.example.sadas.utils

import android.widget.ImageView
import com.example.sadas.api.domain.MediaInfoApiData
import com.example.sadas.api.domain.MediaTypeInfoApiData
import com.example.sadas.api.domain.TemplateApiData

// 扩展函数的普通函数写法(接收者作为第一个参数)

fun mapper(data: TemplateApiData) = data.mapper()

fun mapper(data: MediaInfoApiData) = data.mapper()

fun mapper(data: MediaTypeInfoApiData) = data.mapper()

fun loadImage(imageView: ImageView, resourceId: Int, imageOptions: ImageOptions? = null) =
    imageView.loadImage(resourceId, imageOptions)
