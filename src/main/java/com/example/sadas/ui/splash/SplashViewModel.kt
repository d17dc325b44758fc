/*
 * Loads the remote app configuration into shared store properties and reports completion through
 * configInitSuccess. Observers get true at once when the store flag shows that an earlier fetch
 * finished. Otherwise they get it only after both requests return and every field has been
 * assigned.
 */
package com.example.sadas.ui.splash

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.api.domain.SadaConfigApiData
import com.example.sadas.base.AdBaseViewModel
import com.example.sadas.store.*
import com.example.sadas.utils.mapper
import kotlinx.coroutines.delay

class SplashViewModel : AdBaseViewModel() {

    val configInitSuccess = MutableLiveData<Boolean>()

    fun fetchConfigInfo() {
        launch({
            // This flag is set only at the end of a successful fetch, so later calls skip both
            // requests.
            if (ifFetchShortVideoEnableState) {
                configInitSuccess.value = true
                return@launch
            }
            // The config request below starts only after this IP request returns, because the two
            // calls run one after the other in the same block.
            enableShortVideoModule = RetrofitClient.API_SERVICE.getUserIp().apiData()
            val sadaAppConfig = RetrofitClient.API_SERVICE.getSadaConfig().apiData().mapper()
            enableCommentModule = sadaAppConfig.isComment
            sadaSelfAdvTimes = sadaAppConfig.popup_time
            csjAppId = sadaAppConfig.adConfig.csjAppId
            csjDdAdvCodeId = sadaAppConfig.adConfig.csjDdAdvCodeId
            csjAdvSplashId = sadaAppConfig.adConfig.csjAdvSplashId
            csjAdvVideoId = sadaAppConfig.adConfig.csjAdvVideoId
            csjAdvNovelPageId = sadaAppConfig.adConfig.csjAdvNovelPageId
            // Each optional count overwrites its store value only when every link in the chain is
            // non-null, so a missing reward keeps the value stored earlier.
            sadaAppConfig.ad?.audioBook?.excitation?.reward?.let { audioBookRewardTimes = it.toInt() }
            sadaAppConfig.ad?.drama?.excitation?.reward?.let { dramaRewardTimes = it.toInt() }
            sadaAppConfig.ad?.book?.excitation?.reward?.let { bookRewardTimes = it.toInt() }
            sadaAppConfig.ad?.firstPage?.let { firstPage ->
                firstPage.displaySecond?.let { warmStartDisplaySecond = it.toInt() }
                firstPage.hotBoot?.let { warmStartSwitch = it }
            }
            configInitSuccess.value = true
            ifFetchShortVideoEnableState = true
        }, {
            // retry after a short pause
            delay(500L)
            // Calling itself again means failures repeat every 500 ms, with no limit on the number
            // of attempts.
            fetchConfigInfo()
        })
    }
}
