/*
 * Nullable drama purchase data: original price and poster.
 */
package com.example.sadas.api.domain

data class ShortVideoBuyInfoApiData(
    val originalPrice: String?,
    val dramaPoster: String?
)
