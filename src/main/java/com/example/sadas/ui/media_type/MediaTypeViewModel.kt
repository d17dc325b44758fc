/*
 * Loads the category list for the activity, first setting the loading state and then building the
 * list in launch. A fixed entry with id "-1" and a label from a string resource, resolved on the
 * top activity, always comes first, followed by each network item passed through mapper. The list
 * is published and the state set to SUCCESS only after the whole request succeeds; any failure
 * sets ERROR and leaves mediaTypeList unchanged.
 */
package com.example.sadas.ui.media_type

import androidx.lifecycle.MutableLiveData
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.mapper

class MediaTypeViewModel : BaseViewModel() {
    /**
     * This is only assigned after a fetch succeeds, so observers never receive a partial list or
     * one that lacks the leading entry.
     */
    val mediaTypeList : MutableLiveData<List<MediaTypeInfo>> = MutableLiveData()

    /**
     * 获取分类列表
     */
    fun fetchMediaTypeList() {
        loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING

        launch(
            block = {
                val tempMediaTypeList = arrayListOf<MediaTypeInfo>()
                tempMediaTypeList.add(
                    MediaTypeInfo(
                        "-1",
                        SadaActivityManager.topActivity.getStringCompat(R.string.all_content_text),
                        "all_content_text",
                        "",
                        false
                    )
                )
                val sourceMediaTypeInfoList = RetrofitClient.API_SERVICE.getMediaTypeList().apiData()
                sourceMediaTypeInfoList.forEach { mediaTypeDtoNetwork ->
                    tempMediaTypeList.add(mediaTypeDtoNetwork.mapper())
                }

                mediaTypeList.value = tempMediaTypeList

                loadContentStatus.value = LoadContentStatus.SUCCESS
            },
            error = { t ->
                loadContentStatus.value = LoadContentStatus.ERROR
            },
            showErrorToast = false
        )
    }
}
