/*
 * An edit text that switches to the Uighur typeface on each text change when the text contains
 * Uighur, and back to the default typeface when it does not.
 */
package com.example.sadas.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.example.sadas.ext.containsUighur
import com.example.sadas.typeface.SADA_UY_TYPEFACE

/**
 * 输入内容含维语时使用维语字体
 */
class SadaEditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        val uy = text?.toString()?.containsUighur() == true
        // Acts only when the wanted typeface differs from the current one, so typing within one
        // script does not reset the typeface on each keystroke.
        if (uy != (typeface == SADA_UY_TYPEFACE)) {
            // Style 1 is bold and is kept if the current typeface is bold. A null typeface means
            // the default family.
            setTypeface(if (uy) SADA_UY_TYPEFACE else null, if (typeface?.isBold == true) 1 else 0)
        }
    }
}
