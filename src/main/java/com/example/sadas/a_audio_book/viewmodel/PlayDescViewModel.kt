/*
 * Adds to AdBaseViewModel the series list of an album, published through seriesListData, and a
 * suspend permission check for one sub-episode.
 */
package com.example.sadas.a_audio_book.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sadas.a_audio_book.entity.AudioBookSeriesEntity
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.AdBaseViewModel
import com.example.sadas.utils.mapper

open class PlayDescViewModel : AdBaseViewModel() {

    val seriesListData = MutableLiveData<MutableList<AudioBookSeriesEntity>>()

    fun getSeries(mediaResourceId: String) {
        launch({
            // The album id is sent as the albumId field of a JSON request body.
            seriesListData.value = RetrofitClient.API_SERVICE.getSeries(
                buildJsonRequestBody(mapOf("albumId" to mediaResourceId))
            ).apiData().map { it.mapper() }.toMutableList()
        })
    }

    /**
     * 服务端以 510/511 拒绝时抛出 ApiException
     */
    suspend fun checkSubEpisodeHavePermissionBlock(mediaId: String, subEpisodeId: String) {
        // The returned detail is discarded. The call is made only for its failure.
        RetrofitClient.API_SERVICE.getMediaSubEpisodeDetail(mediaId, subEpisodeId).apiData()
    }
}
