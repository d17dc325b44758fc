/*
 * Sends playback-progress and like reports for a sub-episode to the API in the background, with no
 * result or failure callback.
 */
package com.example.sadas.a_short_video.viewmodel

import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.AdBaseViewModel

class ShortVideoPlayViewModel : AdBaseViewModel() {

    fun fetchUploadUserShortVideoPlayHistory(
        videoId: String,
        subEpisodeVideoId: String,
        playTime: Int
    ) {
        launch({
            // The API expects seconds, playTime is in milliseconds
            RetrofitClient.API_SERVICE.uploadUserShortVideoPlayHistory(
                videoId,
                subEpisodeVideoId,
                playTime / 1000
            )
        }, null, null, false)
    }

    fun fetchLikeOrDislikeSubEpisodeVideo(
        videoId: String,
        subEpisodeVideoId: String,
        like: Boolean
    ) {
        launch({
            RetrofitClient.API_SERVICE.likeOrDislikeSubEpisodeVideo(videoId, subEpisodeVideoId, if (like) 1 else -1)
        }, null, null, false)
    }

}
