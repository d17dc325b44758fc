/*
 * Holds a guide id with the x and y of its view.
 */
package com.example.sadas.entity

data class GuideInfo(
    val guideId: Int, val guideViewX: Int, val guideViewY: Int
)
