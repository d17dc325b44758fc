/*
 * Loads the VIP home page data: the user's info, and the first ten VIP-only items of a type. Type
 * 1 goes to the novel list and any other type goes to the audiobook list. Error toasts are turned
 * off for both calls.
 */
package com.example.sadas.vip.viewmodel

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.entity.UserInfo
import com.example.sadas.utils.mapper
import com.example.sadas.vip.entity.HomeDataVipContentEntity

class NewVipViewModel : BaseViewModel() {

    val userInfo = MutableLiveData<UserInfo>()

    val audioBookListData = MutableLiveData<MutableList<HomeDataVipContentEntity>>()

    val novelListData = MutableLiveData<MutableList<HomeDataVipContentEntity>>()

    fun fetchUserInfo() {
        launch({
            userInfo.value = RetrofitClient.API_SERVICE.getUserInfo().apiData().mapper()
        }, showErrorToast = false)
    }

    /**
     * VIP专享内容首页
     * @param type 0 有声书, 1 小说
     */
    fun loadData(type: Int) {
        launch({
            val list = RetrofitClient.API_SERVICE.homeDataVipContent(type, 1, 10).apiData()
                .records?.map { it.mapper() }.orEmpty().toMutableList()
            if (type == 1) novelListData.value = list else audioBookListData.value = list
        }, showErrorToast = false)
    }
}
