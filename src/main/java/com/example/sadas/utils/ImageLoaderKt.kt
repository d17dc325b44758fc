/*
 * Loads images into ImageViews with Glide from a URL, a resource id or a Drawable, plus a masked
 * variant and a helper that fetches a sized Bitmap through a callback. The loadImage overloads
 * share formatOptions, which turns an optional ImageOptions into placeholders and a crop shape;
 * the URL and resource overloads also add blur and report the outcome through optional lambdas. An
 * exception thrown while building a request is logged, not rethrown.
 */
@file:JvmName("ImageLoaderKt")

package com.example.sadas.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.lzx.starrysky.utils.orDef
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.MaskTransformation

fun ImageView.loadImage(
    url: String?,
    imageOptions: ImageOptions? = null,
    onSuccess: (() -> Unit)? = null,
    onFailure: (() -> Unit)? = null
) {
    try {
        val builder = Glide.with(this).load(url)
        val options = formatOptions(imageOptions)
        // When blur is set, a BlurTransformation with radius 25 and sampling 2 is applied on top
        // of the options from formatOptions.
        builder.apply(
            if (imageOptions?.blur.orDef()) blurOptions(options)
            else options
        ).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                onFailure?.invoke()
                // Returning false lets Glide still show the error drawable itself; the lambda only
                // observes the failure.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide set the drawable on the view as usual after onSuccess
                // runs.
                onSuccess?.invoke()
                return false
            }

        }).into(this)
    } catch (e: Exception) {
        // Only exceptions thrown while building the request end up here and onFailure is not
        // called for them; load failures go to onFailure.
        LogHelper.e("ImageLoader", "图片加载异常")
    }
}

fun ImageView.loadImage(
    resourceId: Int,
    imageOptions: ImageOptions? = null,
    onSuccess: (() -> Unit)? = null,
    onFailure: (() -> Unit)? = null
) {
    try {
        val builder = Glide.with(this).load(resourceId)
        val options = formatOptions(imageOptions)
        builder.apply(
            if (imageOptions?.blur.orDef()) blurOptions(options)
            else options
        ).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                onFailure?.invoke()
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                onSuccess?.invoke()
                return false
            }

        }).into(this)
    } catch (e: Exception) {
        LogHelper.e("ImageLoader", "图片加载异常")
    }
}

private fun blurOptions(options: RequestOptions): RequestOptions {
    @Suppress("UNCHECKED_CAST")
    val crop = options.transformations[Bitmap::class.java] as? Transformation<Bitmap>
    val blur = BlurTransformation(25, 2)
    return options.transform(if (crop != null) MultiTransformation(blur, crop) else blur)
}

/**
 * The crop shape takes the first match: circleCrop, then any per-corner radius above 0, then
 * cornersRadius above 0, else plain CenterCrop; e.g. topLeftRadius 8 with cornersRadius 16 rounds
 * only the top-left corner and ignores cornersRadius.
 */
private fun formatOptions(imageOptions: ImageOptions?): RequestOptions {
    // With no options, no placeholder or CenterCrop is set, unlike any non-null ImageOptions.
    if (imageOptions == null) return RequestOptions()

    return (RequestOptions()
        .placeholder(imageOptions.placeholder)
        .error(imageOptions.error)
        .fallback(imageOptions.fallback)).let { options ->
        if (imageOptions.circleCrop)
            options.transform(CenterCrop(), CircleCrop())
        else if (
            imageOptions.topLeftRadius > 0f || imageOptions.topRightRadius > 0f ||
            imageOptions.bottomLeftRadius > 0f || imageOptions.bottomRightRadius > 0f
        )
            // GranularRoundedCorners takes corners clockwise from top-left, so bottomRight is
            // passed before bottomLeft.
            options.transform(
                CenterCrop(),
                GranularRoundedCorners(
                    imageOptions.topLeftRadius,
                    imageOptions.topRightRadius,
                    imageOptions.bottomRightRadius,
                    imageOptions.bottomLeftRadius,
                )
            )
        else if (imageOptions.cornersRadius > 0)
            options.transform(
                CenterCrop(),
                RoundedCorners(imageOptions.cornersRadius)
            )
        else
            options.transform(CenterCrop())
    }
}

/**
 * Center-crops the image and masks it with the given drawable resource, showing
 * R.drawable.mask_image while loading; it takes no ImageOptions or callbacks.
 */
fun ImageView.loadMaskImage(imageUrl: String, maskDrawableResId: Int) {
    try {
        Glide.with(this).load(imageUrl).placeholder(R.drawable.mask_image)
            .apply(
                RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(),
                        MaskTransformation(maskDrawableResId)
                    )
                )
            )
            .into(this)
    } catch (e: Exception) {
        LogHelper.e("ImageLoader", "图片加载异常")
    }

}

/**
 * Uses only formatOptions, so blur and outcome callbacks are not available for drawables.
 */
fun ImageView.loadImage(
    drawable: Drawable,
    imageOptions: ImageOptions? = null
) {
    try {
        Glide.with(this)
            .load(drawable)
            .apply(formatOptions(imageOptions))
            .into(this)
    } catch (e: Exception) {
        LogHelper.e("ImageLoader", "图片加载异常")
    }
}

/**
 * Loads the string into a width by height bitmap through the application context, so the request
 * is not tied to any view lifecycle; onGet receives the bitmap, or null on failure.
 */
fun String.getBitmap(width: Int, height: Int, onGet: (Bitmap?) -> Unit) {
    try {
        Glide.with(SadaApplication.application).asBitmap()
            .load(this)
            .into(object : CustomTarget<Bitmap>(width, height) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    onGet.invoke(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onGet.invoke(null)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    } catch (e: Exception) {
        // A failure to start the request is also reported as null, giving callers one path for a
        // missing bitmap.
        onGet.invoke(null)
    }
}
