/*
 * Shows the short-video list as a staggered grid backed by ShortVideoMediaViewModel and opens
 * ShortVideoDetailActivity when an item is tapped. initView builds the adapter and wires load-more
 * to the view model's next-page fetch. initData and pull-to-refresh both fetch the first page,
 * passing false and true respectively. Four observers then drive the UI: first-page results
 * replace the list, later pages are appended, and refresh and load-more statuses update the
 * refresh header and the adapter. onResume and onPause bracket page timing and the page-visit
 * report under the same page id.
 */
package com.example.sadas.a_short_video.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.example.sadas.R
import com.example.sadas.a_short_video.viewmodel.ShortVideoMediaViewModel
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.adapter.RecommendListAdapter
import com.example.sadas.brvah.decoration.StaggeredItemAverageSpaceDecoration
import com.example.sadas.brvah.provider.VideoMediaStaggeredProvider
import com.example.sadas.entity.VideoMediaInfo
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.TemplateReportData
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ShortVideoFragment : BaseVmFragment<ShortVideoMediaViewModel>() {
    companion object {
        private const val PAGE_ID = "videoPage"
        fun newInstance() = ShortVideoFragment()
    }

    /**
     * Assigned in initView; touching it from an observer or listener before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: RecommendListAdapter

    override fun viewModelClass() = ShortVideoMediaViewModel::class.java

    override fun layoutRes() = R.layout.fragment_short_video

    override fun initView() {
        // On tap, opens the detail screen with the item's play-record sub-episode id, progress 0
        // and continue-from-sub-episode true. The event id joins the template instance name and
        // position with an underscore, e.g. "banner" at position 3 gives "banner_3". The same
        // template data is then reported as the click event.
        adapter = RecommendListAdapter(
            arrayListOf(
                VideoMediaStaggeredProvider(
                    PAGE_ID,
                    { videoMediaInfo: VideoMediaInfo, templateReportData: TemplateReportData ->
                        ShortVideoDetailActivity.startActivity(
                            context,
                            videoMediaInfo.id,
                            videoMediaInfo.isLandscapeVideo,
                            videoMediaInfo.playRecordSubEpisodeVideoId,
                            0L,
                            true,
                            PAGE_ID,
                            templateReportData?.run { "${instanceName}_$position" },
                            videoMediaInfo.id,
                            isMain = false
                        )
                        // 上报：点击推荐模板进入沉浸式播放事件
                        ReportDataHelper.reportEvent(
                            "eventClickRecommend",
                            templateReportData
                        )
                    })
            )
        )
        // Each load-more trigger asks for the next page; the results come back through
        // shortVideoMorePageData and are appended.
        adapter.setOnLoadMoreListener { mViewModel.fetchShortVideoMediaMorePageData() }
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            StaggeredItemAverageSpaceDecoration()
        )
    }

    override fun initData() {
        // Passes false where the refresh listener passes true; the error-retry action also
        // re-enters through here.
        mViewModel.fetchShortVideoMediaFirstPageData(false)
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlShortVideoMediaRefreshLayout)
            .setOnRefreshListener {
                mViewModel.fetchShortVideoMediaFirstPageData(true)
            }
    }

    override fun initObserver() {
        mViewModel.shortVideoMediaFirstPageData.observe(this@ShortVideoFragment) { list ->
            adapter.setList(list)
        }
        mViewModel.shortVideoMorePageData.observe(this@ShortVideoFragment) { list ->
            adapter.addData(list)
        }
        // On true, autoRefreshAnimationOnly plays the header animation without firing the refresh
        // listener, so no second fetch starts. On false, finishRefresh closes the header.
        mViewModel.refreshStatus.observe(this@ShortVideoFragment) { startRefresh ->
            if (startRefresh) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlShortVideoMediaRefreshLayout)
                    .autoRefreshAnimationOnly()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlShortVideoMediaRefreshLayout)
                    .finishRefresh()
            }
        }
        // The status is applied by the setLoadMoreStatus extension on the adapter.
        mViewModel.loadMoreStatus.observe(this@ShortVideoFragment) { status ->
            adapter.setLoadMoreStatus(status)
        }
    }

    override fun providePageStateContainer(): View? {
        // Hands over the RecyclerView as the view used for page states.
        return requireView().findViewById<RecyclerView>(R.id.rv)
    }

    override fun pageStateErrorRetryAction() {
        initData()
    }

    override fun onPageLoadSuccess() {
        // Pull-to-refresh is switched on once a page load succeeds.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlShortVideoMediaRefreshLayout)
            .setEnableRefresh(true)
    }

    override fun onResume() {
        super.onResume()
        (context as? BaseVmActivity<*>)?.changeStatusBarDarkMode(true)
        // Starts the page timing that onPause closes with onPageEnd under the same PAGE_ID.
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()
        // 上报：离开短剧列表页
        ReportDataHelper.onPageEnd(PAGE_ID)
        // Sends pageInTime as the enter time and the current time as the leave time, with
        // "mainPage" and three "0" values fixed in place.
        ReportDataHelper.reportEvent(
            "eventPageVisit",
            PageLeaveReportData(
                PAGE_ID,
                "短剧列表页",
                pageInTime.toString(),
                System.currentTimeMillis().toString(),
                "mainPage",
                "0",
                "0",
                "0"
            )
        )
    }
}
