/*
 * Named font getters share one loader that resolves a font resource through the application
 * context.
 */
package com.example.sadas.typeface

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.example.sadas.R
import com.example.sadas.SadaApplication

/**
 * 加载 res/font 下的字体, 加载失败时使用系统默认字体
 */
object SadaTypefaceLoader {

    fun getSadaUyTypeface(): Typeface = load(R.font.uy_font)

    fun getSadaNumberTypeface(): Typeface = load(R.font.number_rank_font)

    fun getSadaKarakTypeface(): Typeface = load(R.font.karak)

    /**
     * A null result or a thrown exception both fall back to DEFAULT, so callers always get a
     * Typeface.
     */
    private fun load(fontResId: Int): Typeface = try {
        ResourcesCompat.getFont(SadaApplication.application, fontResId) ?: Typeface.DEFAULT
    } catch (e: Exception) {
        Typeface.DEFAULT
    }
}
