/*
 * Price entry for display with a mutable selected flag.
 */
package com.example.sadas.entity

data class SubEpisodeMediaBuyInfo(
    val money: String,
    val description: String,
    var isSelected: Boolean
)
