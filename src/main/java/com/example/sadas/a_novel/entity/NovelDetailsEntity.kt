/*
 * Holds cover, name, tags and description; every field has a default, so it can be built without
 * arguments.
 */
package com.example.sadas.a_novel.entity

data class NovelDetailsEntity(
    var cover:String="",
    var bookName:String="",
    var tagNames:List<String> = emptyList(),
    val description:String="",
)
