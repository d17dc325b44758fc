/*
 * Payment record as shown: amount, goods name and time text.
 */
package com.example.sadas.entity

data class PayRecordInfo(
    val amount: String,
    val goodsName: String,
    val timeText: String
)
