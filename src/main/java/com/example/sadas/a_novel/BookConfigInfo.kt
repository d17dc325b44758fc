package com.example.sadas.a_novel

import android.content.res.ColorStateList

/**
 * Immutable bundle for one reading theme: text colors, image or drawable resource ids, two Boolean
 * flags and a ColorStateList, all fixed at construction. Only progressTextColor has a default (0),
 * so every other argument must be passed. Colors and resource ids are both plain Int, so the
 * compiler cannot catch two swapped arguments, and named arguments keep a call readable. As a data
 * class it gets copy, so a variant theme can be made by copying an existing one and changing a few
 * fields. Its generated equals compares every field.
 */
data class BookConfigInfo(
        val contentTextColor: Int,  // 内容字体颜色
        val smallTitleTextColor: Int, // 小标题颜色
        val bigTitleTextColor: Int, // 大标题颜色
        val contentBackground: Int, // 正文区背景图
        val maskBackground: Int,  // 遮罩的背景图
        val titleBackBtnImgRes: Int,  // 标题返回按钮
        val backBtnImgRes: Int,  // 下面状态栏的返回按钮
        val addBookShelfBtnImgRes: Int,  // 加入书架按钮
        val addBookShelfTextColor: Int,  // 加入书架文字颜色
        val menuBtnImgRes: Int,  // 菜单按钮
        val menuTextColor: Int,  // 菜单文字颜色
        val nightModelImgRes: Int, // 夜间模式按钮
        val nightModelTextColor: Int,  // 夜间模式文字颜色
        val settingBtnImgRes: Int,  // 设置按钮
        val settingTextColor: Int,  // 设置文字颜色
        val beforeChapterBtnImgRes: Int,  //上一章按钮
        val afterChapterBtnImgRes: Int,  //下一章按钮
        val textSizeTextColor: Int,  //字体大小文字颜色
        val subBtnImgRes: Int,  // 字体大小减按钮
        val addBtnImgRes: Int,  // 字体大小加按钮
        val bgTextColor: Int,  // 换背景文字颜色
        val textAddSubBackgroundRes: Int,  // 加减字号的背景图
        val progressTextColor: Int =0,   // 状态栏的阅读进度文字颜色
        val advertBg: Int,    //广告背景图片
        val playBookImg: Int,
        val nightModelText:Int,
        val llStyleChildIsVisible:Boolean,
        val dark: Boolean, //状态栏颜色
        val colorStateList: ColorStateList,
        val subVipTipBgRes: Int,
        val openFreeReadModelBtnBgRes: Int,
        val subVIpReadAllNovelBtnBgRes: Int,
        val subVIpReadAllNovelTextColor: Int,
        val imgAdvSoundWave: Int,
        val subVipTipTitleTextColor: Int,
        val chapterListDialogBgRes: Int ,
        val detailsStrokeLineBgRes:Int,//虚线背景图片
        val detailsLabelBgRes:Int,//标签的背景图片
        val detailsLabelTextColor:Int,//标签字体颜色
        val  detailsHorizontalLineColor:Int,//横线颜色
        val  detailsBookIcon:Int,//描述图标
)
