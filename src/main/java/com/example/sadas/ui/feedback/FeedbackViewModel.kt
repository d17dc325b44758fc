/*
 * Submits feedback on an album episode as a JSON body, toggling page loading and reporting success
 * or failure on uploadFeedbackResult.
 */
package com.example.sadas.ui.feedback

import androidx.lifecycle.MutableLiveData
import com.example.sadas.api.RequestOperateResult
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel

class FeedbackViewModel : BaseViewModel() {

    val uploadFeedbackResult = MutableLiveData<RequestOperateResult>()

    /**
     * 上传反馈: 选中的问题标签以逗号连接
     */
    fun fetchUploadFeedback(mediaId: String, subEpisodeId: String, content: String, problems: List<String>) {
        pageLoadingShow.value = true
        launch({
            // The ids go out as albumId and albumSubsetId; tags join into one string, e.g.
            // ["a","b"] becomes "a,b" and no tags become an empty string.
            RetrofitClient.API_SERVICE.uploadFeedback(
                buildJsonRequestBody(
                    mapOf(
                        "albumId" to mediaId,
                        "albumSubsetId" to subEpisodeId,
                        "content" to content,
                        "problems" to problems.joinToString(",")
                    )
                )
            ).apiData()
            pageLoadingShow.value = false
            uploadFeedbackResult.value = RequestOperateResult(true)
        }, {
            // Loading is cleared on failure as well.
            pageLoadingShow.value = false
            uploadFeedbackResult.value = RequestOperateResult(false)
        })
    }
}
