/*
 * Fetches the VIP package list and drives the page load status. The status goes to loading first,
 * then to empty when there are no packages, to success after the list is published, or to error on
 * failure. Error toasts are turned off.
 */
package com.example.sadas.vip.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper
import com.example.sadas.viewmodel.OrderViewModel

class VipViewModel : OrderViewModel() {

    val vipPackageList = MutableLiveData<MutableList<VipPackageInfo>>()

    /**
     * 获取会员套餐列表
     */
    fun fetchVipPackageList() {
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch({
            val list = RetrofitClient.API_SERVICE.getVipPackageList().apiData().map { it.mapper() }
            if (list.isEmpty()) {
                loadContentStatus.value = LoadContentStatus.EMPTY
                // The empty case posts no list, only the EMPTY status.
                return@launch
            }
            // The list is set before SUCCESS, so an observer that reacts to the status already has
            // the list.
            vipPackageList.value = list.toMutableList()
            loadContentStatus.value = LoadContentStatus.SUCCESS
        }, {
            loadContentStatus.value = LoadContentStatus.ERROR
        }, showErrorToast = false)
    }
}
