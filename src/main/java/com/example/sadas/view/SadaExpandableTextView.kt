/*
 * An expandable text view that picks the Uighur typeface when the content contains Uighur, and the
 * default otherwise, before handing the content to the library.
 */
package com.example.sadas.view

import android.content.Context
import android.util.AttributeSet
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.example.sadas.ext.containsUighur
import com.example.sadas.typeface.SADA_UY_TYPEFACE

/**
 * 可展开收起的文本, 内容含维语时使用维语字体
 */
class SadaExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ExpandableTextView(context, attrs) {

    override fun setContent(content: String?) {
        // The typeface is set before the content is passed on, so it is already in place when
        // super.setContent runs.
        typeface = if (content?.containsUighur() == true) SADA_UY_TYPEFACE else null
        super.setContent(content)
    }
}
