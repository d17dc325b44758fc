package com.example.sadas.home.entity

/**
 * HomePopup content
 * @property [albumId] String
 * @property [contentId] String
 * @property [albumNameCn] String
 * @property [name] String
 * @property [popupImage] String
 * @property [targetType] Int
 * @property [isLandscapeVideo] Boolean
 */
data class HomeDataPopupEntity(
    val albumId: String,
    val contentId: String,
    val albumNameCn: String,
    val name : String,
    val popupImage: String,
    val targetType : Int,
    val isLandscapeVideo : Boolean)
