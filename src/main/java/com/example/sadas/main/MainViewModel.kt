/*
 * Chooses which media id the player should open and posts it to mediaId; set firstRecommendMediaId
 * beforehand if it should serve as the last fallback.
 */
package com.example.sadas.main

import androidx.lifecycle.MutableLiveData
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.room.SadaDatabase
import com.example.sadas.store.userId
import com.example.sadas.base.BaseViewModel

class MainViewModel : BaseViewModel() {

    var firstRecommendMediaId: String = ""
    val mediaId = MutableLiveData<String>()

    fun getMediaIdToPlay() {
        launch({
            val currentPlayMediaId = PlayManager.currentPlayMediaId
            val recentPlayMediaId = SadaDatabase.getInstance().mediaPlayRecordDao().getRecentPlayMediaId(userId)
            // Priority is the currently playing id, then the user's most recent play record, then
            // the first recommendation, otherwise an empty string.
            mediaId.value = if (currentPlayMediaId.isNotEmpty()) currentPlayMediaId else if (!recentPlayMediaId.isNullOrEmpty()) recentPlayMediaId else if (firstRecommendMediaId.isNotEmpty()) firstRecommendMediaId else ""
        })
    }
}
