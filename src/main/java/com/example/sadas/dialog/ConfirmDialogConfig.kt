/*
 * Holds the texts, click callbacks and behavior flags for a confirm dialog, with defaults for both
 * button labels and for cancelling on an outside touch.
 */
package com.example.sadas.dialog

data class ConfirmDialogConfig(
    val title: String? = null,
    val content: String? = null,
    val negativeText: String = "取消",
    val positiveText: String = "确定",
    val bodyText: String? = null,
    val canceledOnTouchOutside: Boolean = true,
    val contentDirection: Int = -10086,
    val onPositiveClickListener: (() -> Unit)? = null,
    val onNegativeClickListener: (() -> Unit)? = null,
)
