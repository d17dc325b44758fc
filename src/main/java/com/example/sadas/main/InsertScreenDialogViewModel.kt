/*
 * Fetches the home popup from the API and publishes it through homePopupData via the inherited
 * launch helper, with no loading indicator shown.
 */
package com.example.sadas.main

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RetrofitClient
import com.example.sadas.home.entity.HomeDataPopupEntity
import com.example.sadas.utils.mapper
import com.example.sadas.viewmodel.OrderViewModel

class InsertScreenDialogViewModel : OrderViewModel() {

    val homePopupData = MutableLiveData<HomeDataPopupEntity>()

    fun homeDataPopup() {
        launch(
            block = {
                homePopupData.value =
                    RetrofitClient.API_SERVICE.homeDataPopup().apiData().mapper()
            },
            error = {
                homePopupData.value = HomeDataPopupEntity("", "", "", "", "", -1, false)
            }
        )
    }
}
