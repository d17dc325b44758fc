/*
 * Shows the discovery page as one multi-type list. initView builds an adapter from item providers,
 * each given PAGE_ID and a click callback that opens the matching screen and reports a click
 * event. The view model loads the template list; the first load runs from initData and later ones
 * from pull-to-refresh, and the observers push the list, refresh state and load-more state back
 * into the adapter and the refresh layout. onResume and onPause bracket the page for reporting and
 * send a visit event when the page is left.
 */
package com.example.sadas.ui.found

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.example.sadas.R
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.SimpleProviderMultiAdapter
import com.example.sadas.brvah.provider.MediaAlbumRecommendListProvider
import com.example.sadas.brvah.provider.MediaBannerProvider
import com.example.sadas.brvah.provider.MediaSlideRecommendProvider
import com.example.sadas.brvah.provider.MediaStaggeredProvider
import com.example.sadas.brvah.provider.MediaTopRankListProvider
import com.example.sadas.brvah.provider.MediaTurnProvider
import com.example.sadas.brvah.provider.MediaTypeGridProvider
import com.example.sadas.entity.MediaInfo
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.ui.media_type.MediaTypeActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 发现页面
 */
class FoundFragment : BaseVmFragment<FoundViewModel>() {

    private lateinit var adapter: SimpleProviderMultiAdapter

    override fun initView() {
        // Shared by every media module. It opens the player with the media id, and builds the
        // source string from the template instance and position, so an instance "rank" at position
        // 2 gives "rank_2". It then reports the click.
        val onModuleItemClick = { mediaInfo: MediaInfo, reportData: TemplateReportData ->
            PlayActivity.startActivity(
                context,
                mediaInfo.id,
                null,
                PAGE_ID,
                "${reportData.instanceName}_${reportData.position}",
                mediaInfo.id
            )
            ReportDataHelper.reportEvent("eventClickRecommend", reportData)
        }
        // Both branches report the same click event after acting.
        val onTypeItemClick = { itemData: MediaTypeInfo, reportData: TemplateReportData ->
            // "-2" is the short video entry, which switches the home tab instead of opening a type page
            if (itemData.id == "-2") {
                // Only posts true on the bus key; whatever listens on that key performs the tab
                // switch.
                LiveEventBus.get("switch_to_home_short_video_tab", Boolean::class.java).post(true)
            } else {
                MediaTypeActivity.startActivity(
                    context,
                    itemData.id,
                    PAGE_ID,
                    "${reportData.instanceName}_${reportData.position}"
                )
            }
            ReportDataHelper.reportEvent("eventClickRecommend", reportData)
        }
        // Each provider renders its own item type. The two click lambdas are reused across them,
        // so a change to either one affects every module that uses it.
        val providerList = arrayListOf<BaseItemProvider<out MultiItemEntity>>(
            MediaBannerProvider(PAGE_ID, onModuleItemClick),
            MediaTypeGridProvider(PAGE_ID, onTypeItemClick),
            MediaTurnProvider(onModuleItemClick, 2, "发现换一换", PAGE_ID),
            MediaTopRankListProvider(PAGE_ID, onModuleItemClick),
            MediaAlbumRecommendListProvider(PAGE_ID, onModuleItemClick),
            MediaSlideRecommendProvider(onModuleItemClick, PAGE_ID),
            MediaStaggeredProvider(onModuleItemClick, PAGE_ID, radius = 14f)
        )
        // The list's single adapter; initObserver later replaces its contents and updates its
        // load-more state.
        adapter = object : SimpleProviderMultiAdapter(true, providerList) {}
        requireView().findViewById<RecyclerView>(R.id.rvFoundList).let {
            it.adapter = adapter
        }
    }

    override fun initData() {
        // The first load passes isRefresh = false; the error retry calls this again, so a retry
        // behaves like a first load.
        mViewModel.fetchFoundTemplateList(isRefresh = false)
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlFoundRefreshLayout)
            .setOnRefreshListener {
                // A pull gesture reloads with isRefresh = true.
                mViewModel.fetchFoundTemplateList(isRefresh = true)
            }
    }

    override fun initObserver() {
        mViewModel.foundTemplateListData.observe(this) {
            // setList replaces the whole list with each emission.
            adapter.setList(it)
        }
        mViewModel.refreshStatus.observe(this) {
            // true plays only the refresh header animation without calling the refresh listener,
            // so no second fetch starts; false closes the header.
            if (it) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlFoundRefreshLayout)
                    .autoRefreshAnimationOnly()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlFoundRefreshLayout)
                    .finishRefresh()
            }
        }
        mViewModel.loadMoreStatus.observe(this) {
            adapter.setLoadMoreStatus(it)
        }
    }

    override fun layoutRes(): Int = R.layout.fragment_found

    override fun viewModelClass(): Class<FoundViewModel> = FoundViewModel::class.java

    /**
     * The recycler view is the container handed to the base class for page states.
     */
    override fun providePageStateContainer(): View {
        return requireView().findViewById(R.id.rvFoundList)
    }

    override fun pageStateErrorRetryAction() {
        initData()
    }

    /**
     * Pull-to-refresh is switched on once a page load succeeds.
     */
    override fun onPageLoadSuccess() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlFoundRefreshLayout)
            .setEnableRefresh(true)
    }

    override fun onResume() {
        // The dark status bar is set again on every resume, and only when the host is a
        // BaseVmActivity.
        super.onResume()
        (context as? BaseVmActivity<*>)?.changeStatusBarDarkMode(true)
        // onPageStart here and onPageEnd in onPause are kept as a pair per visit.
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        // The visit event uses pageInTime as the entry time and the current millis as the leave
        // time, both as strings; the other fields are fixed values.
        ReportDataHelper.reportEvent(
            "eventPageVisit", PageLeaveReportData(
                PAGE_ID,
                "发现",
                pageInTime.toString(),
                "${System.currentTimeMillis()}",
                "mainPage",
                "0",
                "0",
                "0"
            )
        )
    }

    companion object {

        /**
         * Identifies this page in reports and is passed to the providers and to the launched
         * screens as the source page.
         */
        const val PAGE_ID = "discoveryPage"

        fun newInstance() = FoundFragment()
    }
}
