/*
 * Tag for display with a mutable selected flag, false by default.
 */
package com.example.sadas.entity

data class MediaTypeInfo(
    val id: String,
    val name: String,
    val nameCn: String,
    val imageUrl: String,
    var isSelected: Boolean = false
)
