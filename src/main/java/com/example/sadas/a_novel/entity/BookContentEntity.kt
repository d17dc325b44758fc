/*
 * Holds one reader item: chapter ids, title, text, purchase flag, optional ad view and view mode;
 * only detailsData can be reassigned.
 */
package com.example.sadas.a_novel.entity

import android.view.View

data class BookContentEntity(
    val isBuy:Boolean,
    val novelSubSetId:String,
    val novelSubsetNameCn:String,
    val title:String,
    val content:String,
    val index:Int,
    val ttFeedAdView: View?,
    val isDetails:Boolean=false,
    var detailsData:NovelDetailsEntity?=null,
    val viewMode:Int,
)
