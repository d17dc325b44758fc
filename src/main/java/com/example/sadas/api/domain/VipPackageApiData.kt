/*
 * Holds one VIP package record as plain values; any field may be null, so callers must check.
 */
package com.example.sadas.api.domain

data class VipPackageApiData(
    val id: Int?,
    val name: String?,
    val description: String?,
    val amount: String?,
    val days: Int?,
    val type: Int?,
    val isSale: Boolean?,
    val isEveryday: Boolean?,
)
