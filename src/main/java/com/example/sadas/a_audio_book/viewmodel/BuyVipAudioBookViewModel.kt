/*
 * Loads what can be bought for an audio book or an episode: the member packages and, for a single
 * episode, that episode's price info. Progress is reported through loadContentStatus.
 */
package com.example.sadas.a_audio_book.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.entity.SubEpisodeMediaBuyInfo
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper
import com.example.sadas.viewmodel.OrderViewModel

class BuyVipAudioBookViewModel : OrderViewModel() {

    val vipPackageList = MutableLiveData<List<VipPackageInfo>>()
    val subEpisodeMediaBuyInfo = MutableLiveData<SubEpisodeMediaBuyInfo>()

    /**
     * 整本书(isBook)只有会员套餐，单集还要取该集的价格
     */
    fun fetchBuyInfoList(subEpisodeId: String, isBook: Boolean) {
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch({
            // The requests run one after another. If either throws, nothing after it runs, so
            // vipPackageList and SUCCESS are set only after both calls return.
            val packages = RetrofitClient.API_SERVICE.getVipPackageList().apiData().map { it.mapper() }
            if (!isBook) {
                subEpisodeMediaBuyInfo.value =
                    RetrofitClient.API_SERVICE.getSubEpisodeMediaByInfo(subEpisodeId).apiData().mapper()
            }
            // 只展示前两个套餐，更多套餐去会员页
            vipPackageList.value = packages.take(2)
            loadContentStatus.value = LoadContentStatus.SUCCESS
        }, {
            loadContentStatus.value = LoadContentStatus.ERROR
        })
    }
}
