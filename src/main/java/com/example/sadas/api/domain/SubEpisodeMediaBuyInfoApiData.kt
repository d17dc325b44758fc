/*
 * Nullable subset price and description as the server returns them.
 */
package com.example.sadas.api.domain

data class SubEpisodeMediaBuyInfoApiData(
    val subsetPrice: String?,
    val description: String?
)
