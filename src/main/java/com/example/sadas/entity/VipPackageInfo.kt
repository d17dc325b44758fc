/*
 * Data class in which isSelected, isEveryday and type are mutable vars, while every other field
 * stays fixed after construction.
 */
package com.example.sadas.entity

data class VipPackageInfo(
    val id: Int,
    val discountInTime: Boolean,
    val perDayMoney: String,
    val description: String,
    val name: String,
    val money: String,
    val buyVipDayCount: Int,
    var isSelected: Boolean,
    var isEveryday: Boolean,
    var type: Int
)
