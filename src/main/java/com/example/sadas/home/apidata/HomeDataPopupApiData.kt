package com.example.sadas.home.apidata

/**
 * HomePopup infomation
 * @property [albumId] String?
 * @property [contentId] String?
 * @property [albumNameCn] String?
 * @property [name] String?
 * @property [popupImage] String?
 * @property [targetType] Int?
 * @property [videoWidth] Int?
 * @property [videoHeight] Int?
 */
data class HomeDataPopupApiData(
    val albumId: String?,
    val contentId: String?,
    val albumNameCn: String?,
    val name: String?,
    val popupImage: String?,
    val targetType:  Int?,
    val videoWidth: Int?,
    val videoHeight: Int?
    )
