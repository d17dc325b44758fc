/*
 * Holds one series-to-resource link with its sort position; every field is nullable.
 */
package com.example.sadas.a_audio_book.apidata

data class AudioBookSeriesApiData(val id: String?,val seriesId: String?,val seriesResourceId: String?,val sortNum: String?)
