/*
 * Nullable payment record with amount, resource name and update time.
 */
package com.example.sadas.api.domain

data class PayRecordApiData(
    val amount: String?,
    val resourceName: String?,
    val updateTime: String?
)
