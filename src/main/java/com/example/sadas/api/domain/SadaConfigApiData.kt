/*
 * Groups a comment flag, a popup time and nested ad settings, each of which may be null.
 */
package com.example.sadas.api.domain

data class SadaConfigApiData(
    val isComment: Boolean?,
    val popup_time: Int?,
    val adConfig: AdConfigApiData?,
    val ad: AdApiData?
)
