/*
 * Shows one of five lists of the user's audio books and short videos, chosen by an integer type
 * stored in the fragment arguments. initView turns that type into a reporting page ID and name and
 * builds the adapter. initData asks the view model for the first page, and initObserver sends each
 * page into the adapter and the refresh layout. Because adapter is lateinit, initView must assign
 * it before any observer gets data, or the first delivery throws. Page start, end and visit events
 * are reported in onResume and onPause.
 */
package com.example.sadas.ui.history

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.example.sadas.R
import com.example.sadas.a_audio_book.ui.AudioBookDetailActivity
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.a_short_video.ui.ShortVideoDetailActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.adapter.RecommendListAdapter
import com.example.sadas.brvah.decoration.StaggeredItemAverageSpaceDecoration
import com.example.sadas.brvah.provider.MediaStaggeredProvider
import com.example.sadas.brvah.provider.VideoMediaStaggeredProvider
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.loadsir.getLoadSir
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_history.view.*

/**
 * Description : 【历史记录页面】
 */
class HistoryFragment : BaseVmFragment<HistoryViewModel>() {

    companion object {

        private const val HISTORY_TYPE_KEY = "history_type_key"

        /**
         * Stores the type in the arguments so that it is still there when the fragment is
         * re-created.
         */
        fun newInstance(historyType: Int): HistoryFragment {
            val fragment = HistoryFragment()
            val bundle = Bundle()
            bundle.putInt(HISTORY_TYPE_KEY, historyType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var adapter: RecommendListAdapter

    override fun layoutRes(): Int = R.layout.fragment_history

    override fun viewModelClass(): Class<HistoryViewModel> = HistoryViewModel::class.java

    /**
     * 页面ID
     */
    private var PAGE_ID = ""

    /**
     * 页面名称
     */
    private var PAGE_NAME = ""

    override fun initView() {
        // Types 1 to 4 get their own page ID. Every other value goes to else, including 5 and the
        // case where arguments is null (the when subject is then null).
        when (arguments?.getInt(HISTORY_TYPE_KEY)) {
            1 -> {
                PAGE_ID = "audioCollectPage"
            }
            2 -> {
                PAGE_ID = "audioHistoryPage"
            }
            3 -> {
                PAGE_ID = "videoHistoryPage"
            }
            4 -> {
                PAGE_ID = "audioPurchasedPage"
            }
            else -> {
                PAGE_ID = "videoPurchasedPage"
            }
        }
        // Uses the same type-to-case mapping as the block above, so PAGE_ID and PAGE_NAME always
        // name the same page.
        when (arguments?.getInt(HISTORY_TYPE_KEY)) {
            1 -> {
                PAGE_NAME = "收藏"
            }
            2 -> {
                PAGE_NAME = "历史记录有声书"
            }
            3 -> {
                PAGE_NAME = "历史记录短剧"
            }
            4 -> {
                PAGE_NAME = "已购有声书"
            }
            else -> {
                PAGE_NAME = "已购短剧"
            }
        }
        // Both providers read PAGE_ID when they are built, so the two when blocks above must run
        // first.
        adapter = RecommendListAdapter(
            arrayListOf(
                MediaStaggeredProvider(
                    { mediaInfo, templateReport ->
                        if (arguments?.getInt(HISTORY_TYPE_KEY) == 4) {
                            // Only type 4 opens the detail screen. Every other audio type opens
                            // the player directly.
                            AudioBookDetailActivity.startActivity(
                                context, mediaInfo.id,
                                PAGE_ID,
                                templateReport.instanceName + '_' + templateReport.position,
                                mediaInfo.id,
                            )
                        } else {
                            // The template ID joins the instance name and position with an
                            // underscore, for example instance "list" at position 3 gives
                            // "list_3".
                            PlayActivity.startActivity(
                                context, mediaInfo.id, null,
                                fromPageId = PAGE_ID,
                                fromEventId = templateReport.instanceName + '_' + templateReport.position,
                                fromAudioId = mediaInfo.id
                            )
                        }
                    },
                    pageId = PAGE_ID,
                    radius = 14f
                ),
                VideoMediaStaggeredProvider(
                    PAGE_ID,
                    { videoInfo, templateReport ->
                        ShortVideoDetailActivity.startActivity(
                            context, videoInfo.id, videoInfo.isLandscapeVideo, videoInfo.playRecordSubEpisodeVideoId,
                            videoInfo.playRecordProgress ?: 0L,
                            true,
                            fromPageId = PAGE_ID,
                            fromEventId = templateReport.instanceName + '_' + templateReport.position,
                            fromVideoId = videoInfo.id,
                            isMain = false
                        )
                    }
                )
            )
        ).apply {
            // When arguments is missing, the type passed to the view model is 0. The same fallback
            // is used in initData, initListener and initPageState.
            setOnLoadMoreListener {
                mViewModel.fetchHistoryMorePageDataList(arguments?.getInt(HISTORY_TYPE_KEY, 0) ?: 0)
            }
        }
        requireView().rvHistoryList.adapter = adapter
        requireView().rvHistoryList.addItemDecoration(StaggeredItemAverageSpaceDecoration())
    }

    override fun initData() {
        // isRefresh = false marks the first load. The refresh layout's own listener passes true.
        mViewModel.fetchHistoryFirstPageData(arguments?.getInt(HISTORY_TYPE_KEY, 0) ?: 0, isRefresh = false)
    }

    override fun initListener() {
        requireView().srlHistoryRefreshLayout.setOnRefreshListener {
            mViewModel.fetchHistoryFirstPageData(arguments?.getInt(HISTORY_TYPE_KEY, 0) ?: 0, isRefresh = true)
        }
    }

    override fun initObserver() {
        // A login state change reloads the first page, because the list belongs to the user.
        LiveEventBus.get("user_login_state_changed", Boolean::class.java).observe(this, Observer {
            initData()
        })
        // A first page replaces the whole list, while later pages are appended.
        mViewModel.historyFirstPageData.observe(this) {
            adapter.setList(it)
        }
        mViewModel.historyMorePageData.observe(this) {
            adapter.addData(it)
        }
        mViewModel.refreshStatus.observe(this) {
            // true only plays the refresh animation, without firing the refresh listener again;
            // false ends it.
            if (it) requireView().srlHistoryRefreshLayout.autoRefreshAnimationOnly()
            else requireView().srlHistoryRefreshLayout.finishRefresh()
        }
        mViewModel.loadMoreStatus.observe(this) {
            adapter.setLoadMoreStatus(it)
        }
        mViewModel.loadContentStatus.observe(this) {
            // An empty result that points the user to the home page still enables pull-to-refresh,
            // so the list can be reloaded later.
            if (it == LoadContentStatus.EMPTY_NEED_GOTO_HOME) onPageLoadSuccess()
        }
    }

    override fun initPageState() {
        providePageStateContainer() ?: return
        val loadSir = getLoadSir(
            getStringCompat(
                context,
                when (arguments?.getInt(HISTORY_TYPE_KEY, 0) ?: 0) {
                    1 -> {
                        R.string.goto_home_collect_text
                    }
                    4, 5 -> {
                        R.string.goto_home_buy_text
                    }
                    else -> {
                        R.string.goto_home_find_text
                    }
                }
            )
        )
        // The page-state layer wraps the list, and its retry action re-runs initData.
        loadSirService = loadSir.register(providePageStateContainer()!!) {
            pageStateErrorRetryAction()
        }
    }

    override fun providePageStateContainer(): View? = requireView().rvHistoryList

    override fun pageStateErrorRetryAction() {
        initData()
    }

    override fun onPageLoadSuccess() {
        requireView().srlHistoryRefreshLayout.setEnableRefresh(true)
    }

    override fun onResume() {
        super.onResume()
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        // The visit event sends the page ID and name, the entry time and the current time as
        // strings.
        ReportDataHelper.reportEvent(
            "eventPageVisit",
            PageLeaveReportData(
                PAGE_ID,
                PAGE_NAME,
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
