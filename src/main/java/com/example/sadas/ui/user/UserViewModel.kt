/*
 * Fetches user info, VIP package lists, a rank-list size check and paged recommended media, and
 * uploads a new head picture, publishing each result into the LiveData fields below. Every fetch
 * passes its request block, and sometimes an error block, to the inherited launch, then maps the
 * response data into the matching field. Recommendation paging shares currentPageIndex: the
 * first-page fetch resets it, and each more-page fetch reads it to pick the next page. The head
 * picture upload is two requests in a row: the file upload first, then the user-info change that
 * uses the returned path.
 */
package com.example.sadas.ui.user

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.api.ProgressRequestBody
import com.example.sadas.api.RetrofitClient
import com.example.sadas.brvah.provider.TemplateMediaStaggered
import com.example.sadas.entity.UserInfo
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.ext.showToast
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.mapper
import com.example.sadas.viewmodel.OrderViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class UserViewModel : OrderViewModel() {

    val userInfo = MutableLiveData<UserInfo>()
    val needShowTopRank = MutableLiveData<Boolean>()

    /**
     * Sada会员卡信息
     */
    val sadaVipPackageInfo = MutableLiveData<MutableList<VipPackageInfo>>()

    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    /**
     * Page last loaded into the lists. The first-page fetch sets it back to 1, and a more-page
     * fetch raises it only when its page returns records.
     */
    private var currentPageIndex: Int = 1

    val recommendFirstPageData = MutableLiveData<MutableList<MultiItemEntity>>()
    val recommendMorePageData = MutableLiveData<MutableList<MultiItemEntity>>()

    /**
     * 获取用户信息
     */
    fun fetchUserInfo() {
        launch({
            val response = RetrofitClient.API_SERVICE.getUserInfo()
            userInfo.value = response.apiData().mapper()
        })
    }

    /**
     * 获取Sada VIP会员套餐相关信息
     */
    fun fetchSadaVipPackageInfo() {
        launch({
            val response = RetrofitClient.API_SERVICE.getVipPackageList()
            sadaVipPackageInfo.value = response.apiData().map { it.mapper() }.toMutableList()
        })
    }

    fun fetchNeedShowTopRank() {
        launch({
            val response = RetrofitClient.API_SERVICE.getRankList()
            val ranks = response.apiData().list
            // True only when the list holds at least 10 entries. A null list counts as 0, and the
            // error block sets false.
            needShowTopRank.value = (ranks?.size ?: 0) >= 10
        }, {
            needShowTopRank.value = false
        })
    }

    /**
     * 获取推荐首页媒体数据
     * 获取第一页数据，首页重置刷新逻辑
     */
    fun fetchFirstPageRecommendDataList() {
        launch({
            loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
            val response = RetrofitClient.API_SERVICE.getStaggeredRecommendDataList(1)
            val pageData = response.apiData()
            var index = 0
            // Items are numbered 0, 1, 2… in record order, so page 1 uses indices 0–9.
            val list = pageData.records?.map {
                TemplateMediaStaggered(it.mapper(), index++)
            } ?: listOf()
            if (list.isEmpty()) {
                loadContentStatus.value = LoadContentStatus.EMPTY
            } else {
                recommendFirstPageData.value = list.toMutableList()
                loadContentStatus.value = LoadContentStatus.SUCCESS
                currentPageIndex = 1
                // 如果是第一页也是最后一页
                loadMoreStatus.value =
                    if ((pageData.total ?: 0) / 10 == 0) {
                        LoadMoreStatus.End
                    } else {
                        LoadMoreStatus.Complete
                    }
            }
        }, {
            loadContentStatus.value = LoadContentStatus.ERROR
        })
    }

    /**
     * 获取推荐首页更多媒体数据
     * 获取更多页数据
     */
    fun fetchMorePageRecommendDataList() {
        launch({
            val loadMoreIndex = currentPageIndex + 1
            val response = RetrofitClient.API_SERVICE.getStaggeredRecommendDataList(loadMoreIndex)
            val pageData = response.apiData()
            // Continues the numbering from the first page. With currentPageIndex 1, the records of
            // page 2 get indices 10, 11 and so on.
            var index = currentPageIndex * 10
            val list = pageData.records?.map {
                TemplateMediaStaggered(it.mapper(), index++)
            } ?: listOf()
            if (list.isEmpty()) {
                // An empty page ends paging and leaves currentPageIndex unchanged.
                loadMoreStatus.value = LoadMoreStatus.End
            } else {
                recommendMorePageData.value = list.toMutableList()
                // The index advances only after records arrive, so a failed load asks for the same
                // page again next time.
                currentPageIndex = loadMoreIndex
                loadMoreStatus.value =
                    if ((pageData.total ?: 0) / 10 == loadMoreIndex - 1) {
                        LoadMoreStatus.End
                    } else {
                        LoadMoreStatus.Complete
                    }
            }
        }, {
            loadMoreStatus.value = LoadMoreStatus.Fail
        })
    }

    /**
     * 上传头像
     * @param filePath local head pic path
     */
    fun fetchModifyHeadPic(filePath: String) {
        launch({
            // Wraps the multipart form, with the file sent as raw octet-stream under the part name
            // "file", so that upload progress is logged as it changes.
            val requestBody: RequestBody = ProgressRequestBody(
                MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(
                        "file", "head_pic",
                        File(filePath)
                            .asRequestBody(
                                "application/octet-stream".toMediaTypeOrNull()
                            )
                    )
                    .build()
            ) { progress ->
                LogHelper.d("onProgressChange", "currentProgress: $progress")
            }
            val uploadFileResponse = RetrofitClient.API_SERVICE.uploadFile(requestBody)
            // The upload response data is cast to String and used as the stored file path. A value
            // of any other type throws here and stops the steps that follow.
            val responseData = uploadFileResponse.apiData() as String
            LogHelper.d("UploadFile", "上传到服务器文件路径: ${responseData}")
            // Sends only the new picture path; the second argument is null.
            val userInfoResponse = RetrofitClient.API_SERVICE.modifyUserInfo(responseData, null)
            // The result is unused; the call just completes before the update event is posted.
            userInfoResponse.apiData()
            // Posts true on "user_info_update" only after both requests have returned.
            LiveEventBus.get("user_info_update", Boolean::class.javaObjectType).post(true)
            // The safe call skips the toast when no top activity is available.
            SadaActivityManager.topActivity?.showToast(R.string.modify_head_pic_success_text)
        })
    }


}
