/*
 * A text view that turns on inter-word justification on Android 10 and later, with helpers for an
 * absolute line spacing and the typeface.
 */
package com.example.sadas.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.text.LineBreaker
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 两端对齐的文本
 */
class JustifiedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // justificationMode exists only from API 29; below that the text keeps the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
        }
    }

    /**
     * @param lineSpacing 行间距(px)
     */
    fun setLineSpacing(lineSpacing: Int) {
        // Adds the given pixels with a multiplier of 1: passing 8 puts 8 px extra between lines.
        setLineSpacing(lineSpacing.toFloat(), 1f)
    }

    fun setTypeFace(typeface: Typeface) {
        this.typeface = typeface
    }
}
