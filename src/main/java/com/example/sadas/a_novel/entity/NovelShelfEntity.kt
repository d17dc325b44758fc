/*
 * Describes one bookshelf entry with ids, names, poster and flags; only isCheck can change in
 * place, and every field has a default.
 */
package com.example.sadas.a_novel.entity

data class NovelShelfEntity(
    val id:String="",
    val novelId:String="",
    val novelName:String="",
    val novelNameCn:String="",
    val posterUrl:String="",
    val sadaUserId:String="",
    val isShowRedPoint:Boolean=false,
    val isAddBookBtn:Boolean=false,
    var isCheck:Boolean= false,
)
