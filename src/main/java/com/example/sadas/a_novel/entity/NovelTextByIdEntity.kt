/*
 * Text of one chapter with its names, purchase flag and view mode.
 */
package com.example.sadas.a_novel.entity

data class NovelTextByIdEntity(
    val novelSubsetName: String,
    val novelSubsetNameCn: String,
    val novelText: String,
    val isBuy: Boolean,
    val viewMode: Int,
)
