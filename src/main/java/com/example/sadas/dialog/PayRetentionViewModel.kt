/*
 * Supplies poster urls for the pay-retention dialog, either from the caller's list or from a
 * server request.
 */
package com.example.sadas.dialog

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel

class PayRetentionViewModel : BaseViewModel() {

    val payRetentionPosterList = MutableLiveData<List<String>>()

    /**
     * 有传入海报时直接使用, 否则取会员专享内容的前三张海报
     */
    fun fetchPayRetentionPosterList(posterList: ArrayList<String>?) {
        if (!posterList.isNullOrEmpty()) {
            payRetentionPosterList.value = posterList
            return
        }
        launch({
            // Null records give an empty list and null poster urls are skipped; a failed request
            // shows no toast.
            payRetentionPosterList.value = RetrofitClient.API_SERVICE.homeDataVipContent(0, 1, 3).apiData()
                .records?.mapNotNull { it.posterUrl }.orEmpty()
        }, showErrorToast = false)
    }
}
