/*
 * Sets the typeface each time text is set: text that contains Uighur gets SADA_UY_TYPEFACE, any
 * other text gets the default typeface, and the current bold style is kept.
 */
package com.example.sadas.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.example.sadas.ext.containsUighur
import com.example.sadas.typeface.SADA_UY_TYPEFACE

class SadaTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Null text is ignored, and super.setText is never reached, so the view keeps its previous
        // text and typeface.
        text ?: return
        setTypeface(
            if (text.toString().containsUighur()) SADA_UY_TYPEFACE else null,
            if (typeface?.isBold == true) 1 else 0
        )
        super.setText(text, type)
    }
}
