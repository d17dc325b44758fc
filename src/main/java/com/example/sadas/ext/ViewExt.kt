/*
 * Kotlin extension helpers for Android views that debounce clicks by keeping the last click time
 * in a view tag, show or hide the soft keyboard, and hide it when a touch lands outside an
 * EditText. They also build scale, translation and rotation animators, size and load corner flag
 * images by type and user language, and estimate how many wrapped lines a text needs. singleClick
 * and singleInvoke read and write the same tag key, so a call through either one delays the other.
 * The animators are returned without being started, so the caller starts and cancels them.
 */
package com.example.sadas.ext

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Service
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.sadas.R
import com.example.sadas.store.userLanguage
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage

//设置防止短时间内获取点击事件
infix fun View.singleClick(action: (View) -> Unit) {
    this.setOnClickListener {
        val nowTime = SystemClock.elapsedRealtime()
        // A missing or unparsable tag falls back to 0, so the first click passes once the clock is
        // past 500 ms.
        val lastTime = this.getTag(R.id.last_click_time_id)?.toString()?.toLongOrNull() ?: 0
        if (nowTime - lastTime > 500) {
            action(this)
        }
        // The time is stored even when the action is skipped, so steady tapping keeps blocking:
        // with taps at 1000, 1400 and 1800 ms, only the first one runs.
        this.setTag(R.id.last_click_time_id, nowTime)
    }
}
/**
 * Same check as singleClick but run directly rather than from a listener.
 */
fun View.singleInvoke(action: (View) -> Unit) {
    val nowTime = SystemClock.elapsedRealtime()
    val lastTime = this.getTag(R.id.last_click_time_id)?.toString()?.toLongOrNull() ?: 0
    if (nowTime - lastTime > 500) {
        action(this)
    }
    this.setTag(R.id.last_click_time_id, nowTime)
}

//显示软键盘
fun View.showSoftInput() {
    // Focus is requested first because the input method attaches to the focused view.
    this.requestFocus()
    val manager = context.getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
    if (!manager.showSoftInput(this, InputMethodManager.SHOW_FORCED)) {
        manager.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
    }
}

//隐藏软件盘
fun View.hideSoftInput() {
    // Any exception from the lookup or the hide call is swallowed, so a failure leaves the
    // keyboard as it is.
    try {
        val manager = context.getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(this.windowToken, 0)
    } catch (e: Exception) {
    }
}

fun View.touchEventInView(ev: MotionEvent?): Boolean {
    ev ?: return false
    val location = IntArray(2)
    // The bounds are in window coordinates, so the event must use the same coordinate space, as
    // events dispatched at the window root do.
    this.getLocationInWindow(location)
    val left = location[0]
    val top = location[1]
    val bottom = top + this.height
    val right = left + this.width
    // The comparisons are strict, so a touch exactly on an edge counts as outside.
    return (ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
}

fun View.needHideSoftInput(ev: MotionEvent?) {
    if (this !is EditText) return
    // A null event counts as outside, so it also clears focus and hides the keyboard.
    if (!this.touchEventInView(ev)) {
        this.clearFocus()
        this.hideSoftInput()
    }
}

/**
 * [0.95 - 1]
 */
fun View.makeInfiniteScaleAnimator(): Animator {
    val animator = AnimatorSet()
    val scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.95f, 1f).apply {
        this.repeatCount = -1
    }
    val scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.95f, 1f).apply {
        this.repeatCount = -1
    }

    animator.apply {
        // The set's duration applies to both children, and a repeat count of -1 loops each 1 →
        // 0.95 → 1 cycle forever.
        this.duration = 1000
        this.interpolator = LinearInterpolator()
        playTogether(scaleX, scaleY)
    }
    return animator
}

/**
 * [0.8 - 1]
 */
fun View.makePulseThenRestAnimator(): Animator {
    val animator = AnimatorSet()
    // Seven values give six equal segments of about 267 ms, so the view shrinks and regrows in
    // about 533 ms and then rests at full size for about 1067 ms.
    val scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.8f, 1f, 1f, 1f, 1f, 1f).apply {
        this.repeatCount = -1
    }
    val scaleY =
        ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.8f, 1f, 1f, 1f, 1f, 1f).apply {
            this.repeatCount = -1
        }

    animator.apply {
        this.duration = 1600
        this.interpolator = LinearInterpolator()
        playTogether(scaleX, scaleY)
    }
    return animator
}


fun View.makeScaleAnimator(
    from: Float,
    to: Float,
    block: () -> Unit
): Animator {
    val animator = AnimatorSet()
    val scaleX = ObjectAnimator.ofFloat(this, "scaleX", from, to)
    val scaleY = ObjectAnimator.ofFloat(this, "scaleY", from, to)

    animator.apply {
        this.duration = 800
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {
                // The view is made visible on start, so it can be hidden before the animation
                // begins.
                this@makeScaleAnimator.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(p0: Animator) {
            }

            override fun onAnimationRepeat(p0: Animator) {
            }

            override fun onAnimationEnd(p0: Animator) {
                // Android also calls onAnimationEnd after a cancel, so block runs in that case
                // too.
                block()
            }
        })
        this.interpolator = LinearInterpolator()
        playTogether(scaleX, scaleY)
    }
    return animator
}

fun View.makeTranslationYAnimator(fromY: Float, toY: Float): Animator {
    val animator = AnimatorSet()
    val translateY = ObjectAnimator.ofFloat(this, "translationY", fromY, toY)

    animator.apply {
        this.duration = 800
        this.interpolator = LinearInterpolator()
        playTogether(translateY)
    }
    return animator
}

/**
 * One turn every 5 s at constant speed because of the linear interpolator.
 */
fun View.makeInfiniteRotateAnimator(): Animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
    this.duration = 5000
    this.repeatCount = ValueAnimator.INFINITE
    this.interpolator = LinearInterpolator()
}

fun TextView.setBold() {
    this.paint.isFakeBoldText = true
}

fun ImageView.vipFlag(
    subscriptType: Int,
    contentType: Int,
    isNeedVip: Boolean = false,
    radius: Float
) {
    this.visibility = View.VISIBLE
    val flag: Int
    // The subscriptType cases are checked before contentType, and every branch assigns flag, so it
    // is always set before use. Widths are in dp.
    val width = when {
        subscriptType == 1 -> {
            flag = R.drawable.ic_limit_time_free_flag
            if (userLanguage=="uy") 77.5f else 59f
        }

        subscriptType == 2 -> {
            flag = R.drawable.ic_sale_flag
            40f
        }



        contentType == 1 -> {
            if (isNeedVip) {
                flag = R.drawable.ic_vip_flag
                40f
            } else {
                flag =
                    if (userLanguage=="uy")   R.drawable.ic_free_flag_uy else R.drawable.ic_free_flag_cn
                40f
            }
        }

        else -> {
            flag = R.drawable.ic_short_video_flag
            if (userLanguage=="uy") 63.5f else  40f
        }
    }
    (this.layoutParams as ConstraintLayout.LayoutParams).let {

        it.width = width.dpToPx().toInt()
        it.height = 20f.dpToPx().toInt()
        this.layoutParams = it
    }

    // Only the top-right and bottom-left corners are rounded, by radius dp.
    loadImage(this, flag, ImageOptions().apply {
        this.setTopRightRadius(radius.dpToPx())
        this.setBottomLeftRadius(radius.dpToPx())
    })
}

/**
 * The image is always loaded, and only the visibility follows isNeedVip.
 */
fun ImageView.vipFlag(isNeedVip: Boolean = false, radius: Float) {
    loadImage(this, R.drawable.ic_vip_flag, ImageOptions().apply {
        this.setTopRightRadius(radius.dpToPx())
        this.setBottomLeftRadius(radius.dpToPx())
    })
    this.visibility = if (isNeedVip) View.VISIBLE else View.GONE
}

fun TextView.textSize(uySize: Float, zhSize: Float) {
    this.textSize = if (userLanguage=="uy") uySize else zhSize
}

fun calculateLineCount(text: String, paint: Paint, maxWidth: Float): Int {
    var totalLineCount = 0

    // 按换行符分段
    val paragraphs = text.split("\n")

    for (paragraph in paragraphs) {
        val words = paragraph.splitWords()
        var currentWidth = 0f
        var lineCount = 1

        for ((index, word) in words.withIndex()) {
            val wordWidth = paint.measureText(word)
            // A space is counted after every word except the last.
            val spaceWidth = if (index < words.size - 1) paint.measureText(" ") else 0f

            // Example: with maxWidth 100, word widths 40, 40, 40 and a space of 5, the running
            // widths are 45 and then 90, and the third word gives 130 > 100, so a second line
            // starts at width 40. A word wider than maxWidth still takes only one line.
            if (currentWidth > 0f && currentWidth + wordWidth + spaceWidth > maxWidth) {
                lineCount++
                currentWidth = wordWidth
            } else {
                currentWidth += wordWidth + spaceWidth
            }
        }

        totalLineCount += lineCount
    }
    return totalLineCount
}

// 将文本按单词分隔
fun String.splitWords(): List<String> {
    // Leading whitespace produces an empty first element, which measures zero width.
    return this.split("\\s+".toRegex())
}
