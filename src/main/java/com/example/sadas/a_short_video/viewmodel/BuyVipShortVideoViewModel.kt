/*
 * Fetches a short video's purchase details and its VIP packages together, then publishes both
 * through LiveData and reports the load as loading, success or error.
 */
package com.example.sadas.a_short_video.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sadas.entity.ShortVideoBuyInfo
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper
import com.example.sadas.viewmodel.OrderViewModel

class BuyVipShortVideoViewModel : OrderViewModel() {

    /**
     * Holds at most two mapped packages.
     */
    val vipPackageList = MutableLiveData<List<VipPackageInfo>>()
    val videoBuyInfo = MutableLiveData<ShortVideoBuyInfo>()

    fun fetchBuyInfoList(videoId: String) {
        // Loading is set before the coroutine starts, so the view shows it at once.
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        // Both requests start before either is awaited; any failure goes to onError, which sets
        // the status to ERROR instead of SUCCESS.
        launch(block = {
            val vipPackageListDeferred = async { vipPackageListAsync() }
            val buyInfoDeferred = async { shortVideoBuyInfoAsync(videoId) }

            val list = ArrayList<VipPackageInfo>()
            val vipPackages = vipPackageListDeferred.await().apiData().map { it.mapper() }
            // Only the first two packages are offered
            for(i in 0 until 2){
                // getOrNull copes with short lists: one package gives a one-entry list, and none
                // gives an empty list.
                vipPackages.getOrNull(i)?.let { list.add(it) }
            }
            videoBuyInfo.value = buyInfoDeferred.await().apiData().mapper()
            vipPackageList.value = list
            loadContentStatus.value = LoadContentStatus.SUCCESS

        }, error = {
            loadContentStatus.value = LoadContentStatus.ERROR
        })
    }
}
