/*
 * Shows a staggered, paged list of media for one media type and status, driven by LiveData from
 * MediaListInMediaTypeViewModel. Nothing loads until resetData is called: it builds the adapter,
 * stores the type and status, disables pull-to-refresh and requests the first page. Refresh stays
 * off until onPageLoadSuccess turns it back on. Pull-to-refresh and error retry reuse the stored
 * type and status. First-page data replaces the list, and later pages are appended.
 */
package com.example.sadas.ui.media_type

import com.example.sadas.R
import com.example.sadas.a_audio_book.ui.AudioBookDetailActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.adapter.RecommendListAdapter
import com.example.sadas.brvah.decoration.StaggeredItemAverageSpaceDecoration
import com.example.sadas.brvah.provider.MediaStaggeredProvider
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.report_data.ReportDataHelper
import kotlinx.android.synthetic.main.fragment_media_list_in_media_type.*

class MediaListInMediaTypeFragment : BaseVmFragment<MediaListInMediaTypeViewModel>() {
    companion object {
        fun newInstance(): MediaListInMediaTypeFragment {
            val f = MediaListInMediaTypeFragment()
            return f
        }

        /**
         * Page id passed both to the detail screen and to the staggered provider for its report
         * data.
         */
        private const val PAGE_ID = "listPage"
    }

    private var adapter: RecommendListAdapter? = null
    // Set by resetData and read by refresh and retry. Until resetData runs, they hold these
    // defaults.
    private var status: Int = 0
    private var mediaTypeId: String = ""

    override fun initListener() {
        srlMediaRefreshLayout.setOnRefreshListener {
            // Passes true as the last argument, unlike the initial load in resetData, which passes
            // false.
            mViewModel.fetchMediaListFirstPageData(mediaTypeId, status, true)
        }
    }

    override fun initObserver() {
        mViewModel.mediaListFirstPageData.observe(this) {
            adapter?.setList(it)
        }
        mViewModel.mediaListMorePageData.observe(this) {
            adapter?.addData(it)
        }
        // A true value only plays the refresh animation, without firing the refresh listener. A
        // false value ends the refresh.
        mViewModel.refreshStatus.observe(this) {
            if (it) {
                srlMediaRefreshLayout.autoRefreshAnimationOnly()
            } else {
                srlMediaRefreshLayout.finishRefresh()
            }
        }
        mViewModel.loadMoreStatus.observe(this) {
            adapter?.setLoadMoreStatus(it)
        }
    }

    override fun initView() {
        rvMediaList.addItemDecoration(StaggeredItemAverageSpaceDecoration())
    }

    override fun layoutRes() = R.layout.fragment_media_list_in_media_type

    override fun providePageStateContainer() = rvMediaList

    override fun pageStateErrorRetryAction() {
        // Retry rebuilds the adapter and reloads the first page from the stored type and status.
        resetData(mediaTypeId, status)
    }

    override fun onPageLoadSuccess() {
        srlMediaRefreshLayout.setEnableRefresh(true)
    }

    fun resetData(mediaTypeId: String, status: Int) {
        // Builds a fresh adapter on every call. Clicking an item opens its detail screen with a
        // tag of type and position, so type "7" at position 3 gives "7_3", and then reports the
        // click.
        adapter =
            RecommendListAdapter(arrayListOf(MediaStaggeredProvider(
                mediaClick = { mediaInfo, templateReportData ->
                    AudioBookDetailActivity.startActivity(
                        context,
                        mediaInfo.id,
                        PAGE_ID,
                        mediaTypeId + "_" + templateReportData.position,
                        mediaInfo.id
                    )
                    ReportDataHelper.reportEvent("eventClickRecommend", templateReportData)
                },
                pageId = PAGE_ID,
                radius = 12f,
            )))
        // Uses the arguments captured by this call rather than the stored fields.
        adapter?.setOnLoadMoreListener {
            mViewModel.fetchMediaListMorePageDataList(mediaTypeId, status)
        }
        rvMediaList.adapter = adapter

        // Kept off so a pull cannot start during the first load; onPageLoadSuccess turns it back
        // on.
        srlMediaRefreshLayout.setEnableRefresh(false)

        // Stored so that refresh and retry reload the same list.
        this.mediaTypeId = mediaTypeId
        this.status = status
        mViewModel.fetchMediaListFirstPageData(mediaTypeId, status, false)
    }

    override fun viewModelClass() = MediaListInMediaTypeViewModel::class.java
}
