/*
 * Immutable configuration data class, where ad is nullable but adConfig is always required.
 */
package com.example.sadas.entity

import com.example.sadas.api.domain.AdApiData

data class SadaConfigEntity(
    val isComment: Boolean,
    val popup_time: Int,
    val adConfig: AdConfigEntity,
    val ad: AdApiData?
)
