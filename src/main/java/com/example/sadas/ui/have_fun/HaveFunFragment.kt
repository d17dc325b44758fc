/*
 * Shows a staggered list of media items fed by HaveFunViewModel and reports page visits for
 * analytics. The view model's LiveData drives the screen: the first page replaces the adapter's
 * list, later pages are appended, and separate status streams control the pull-to-refresh header
 * and the adapter's load-more footer. Swipe-to-refresh and the load-more listener both call back
 * into the view model. Page timing starts in onResume and is closed and reported in onPause.
 */
package com.example.sadas.ui.have_fun

import android.view.View
import com.example.sadas.R
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.adapter.RecommendListAdapter
import com.example.sadas.brvah.decoration.StaggeredItemAverageSpaceDecoration
import com.example.sadas.brvah.provider.MediaStaggeredProvider
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import kotlinx.android.synthetic.main.fragment_have_fun.*

class HaveFunFragment : BaseVmFragment<HaveFunViewModel>() {

    // Assigned in initView; the observers registered in initObserver write to it, so initView has
    // to run before any LiveData value arrives.
    private lateinit var adapter: RecommendListAdapter

    companion object {

        /**
         * Used as the analytics page id, the provider's page index and the source page handed to
         * PlayActivity.
         */
        private const val PAGE_ID = "backPage"

        fun newInstance(): HaveFunFragment = HaveFunFragment()
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_have_fun
    }

    override fun viewModelClass(): Class<HaveFunViewModel> {
        return HaveFunViewModel::class.java
    }

    override fun initView() {
        // A click opens PlayActivity for the item's id, tagged with instanceName and position
        // joined by an underscore, e.g. "name_3".
        adapter = RecommendListAdapter(
            arrayListOf(
                MediaStaggeredProvider(
                    mediaClick = { info, data ->
                        PlayActivity.startActivity(
                            context,
                            info.id,
                            null,
                            PAGE_ID,
                            data.instanceName + "_" + data.position,
                            info.id
                        )
                    }, pageId = PAGE_ID,
                    radius = 14f
                )
            )
        ).apply {
            // The next page arrives through haveFunMorePageData and is appended.
            setOnLoadMoreListener {
                mViewModel.fetchHaveFunMorePageData()
            }
        }
        rvHaveFunList.adapter = adapter
        rvHaveFunList.addItemDecoration(StaggeredItemAverageSpaceDecoration())
    }

    override fun initData() {
        // Passing false reports progress through the full-page loading state instead of the
        // refresh header.
        mViewModel.fetchHaveFunFirstPageData(false)
    }

    override fun initListener() {
        // Passing true makes the view model report progress and failure through refreshStatus and
        // a toast, leaving the list on screen.
        srlHaveFunRefreshLayout.setOnRefreshListener {
            mViewModel.fetchHaveFunFirstPageData(true)
        }
    }

    override fun initObserver() {
        mViewModel.haveFunFirstPageData.observe(this) {
            adapter.setList(it)
        }
        mViewModel.haveFunMorePageData.observe(this) {
            adapter.addData(it)
        }

        mViewModel.refreshStatus.observe(this) {
            if (it) {
                // Plays the refresh animation without invoking the refresh listener again.
                srlHaveFunRefreshLayout.autoRefreshAnimationOnly()
            } else {
                srlHaveFunRefreshLayout.finishRefresh()
            }
        }

        mViewModel.loadMoreStatus.observe(this) {
            adapter.setLoadMoreStatus(it)
        }
    }

    // The loading, empty and error page states are shown over the list.
    override fun providePageStateContainer(): View {
        return rvHaveFunList
    }

    // Retrying repeats the initial, non-refresh load.
    override fun pageStateErrorRetryAction() {
        initData()
    }

    // Swipe-to-refresh is switched on once the page has loaded.
    override fun onPageLoadSuccess() {
        srlHaveFunRefreshLayout.setEnableRefresh(true)
    }

    override fun onResume() {
        super.onResume()
        (context as? BaseVmActivity<*>)?.changeStatusBarDarkMode(true)
        // Starts timing the page; onPause closes it.
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        // The appear time comes from pageInTime and the disappear time is now; the back-page
        // fields are fixed values.
        ReportDataHelper.reportEvent(
            eventId = "eventPageVisit",
            reportData = PageLeaveReportData(
                pageId = PAGE_ID,
                pageName = "疆外用户首页",
                inTime = pageInTime.toString(),
                outTime = System.currentTimeMillis().toString(),
                fromPageId = "mainPage",
                fromEventId = "0",
                fromVideoId = "0",
                fromAudioId = "0"
            )
        )
    }
}
