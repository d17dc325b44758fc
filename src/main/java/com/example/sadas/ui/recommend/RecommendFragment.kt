/*
 * Hosts the recommendation feed: a RecyclerView whose multi-type adapter is filled with the
 * template list from RecommendViewModel. Click callbacks built in initView open play, category,
 * rank or video screens and report a click event. Pull-to-refresh reloads the templates, and
 * load-more appends staggered items. Scrolling adds to the shared recommendScrollY and, while the
 * page is resumed, posts a rocket event. A one-time guide point is sent to MainActivity once
 * templates exist and the page is resumed, whichever of the two happens last.
 */
package com.example.sadas.ui.recommend

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.a_short_video.ui.ShortVideoDetailActivity
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.MEDIA_TYPE_ITEM_TYPE
import com.example.sadas.brvah.adapter.RecommendListAdapter
import com.example.sadas.brvah.decoration.StaggeredItemAverageSpaceDecoration
import com.example.sadas.brvah.provider.MediaAlbumRecommendListProvider
import com.example.sadas.brvah.provider.MediaBannerProvider
import com.example.sadas.brvah.provider.MediaSlideRecommendProvider
import com.example.sadas.brvah.provider.MediaStaggeredProvider
import com.example.sadas.brvah.provider.MediaTopRankListProvider
import com.example.sadas.brvah.provider.MediaTurnProvider
import com.example.sadas.brvah.provider.MediaTypeProvider
import com.example.sadas.brvah.provider.ShortVideoSlideRecommendProvider
import com.example.sadas.brvah.provider.TemplateMediaBanner
import com.example.sadas.entity.GuideInfo
import com.example.sadas.entity.MediaInfo
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.entity.VideoMediaInfo
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.main.MainActivity
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.store.recommendScrollY
import com.example.sadas.ui.media_type.MediaTypeActivity
import com.example.sadas.ui.rank.RankActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class RecommendFragment : BaseVmFragment<RecommendViewModel>() {

    /**
     * True between onPause and onResume. While true, it blocks both the rocket event and the
     * guide.
     */
    private var paused = false

    /**
     * Set once the guide point has been sent, so this fragment instance never sends it twice.
     */
    private var alreadyAddGuide = false
    /**
     * Created in initView. Every observer in initObserver touches it, so initView must run before
     * any data arrives.
     */
    private lateinit var adapter: RecommendListAdapter

    override fun providePageStateContainer(): View {
        return requireView().findViewById(R.id.rvRecommendList)
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_recommend
    }

    override fun viewModelClass(): Class<RecommendViewModel> {
        return RecommendViewModel::class.java
    }

    /**
     * Retrying repeats the first load, fetchTemplateList(false). Only pull-to-refresh passes true.
     */
    override fun pageStateErrorRetryAction() {
        initData()
    }

    override fun onPageLoadSuccess() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRecommendRefreshLayout).setEnableRefresh(true)
    }

    override fun initView() {
        // Opens PlayActivity and then reports the click. The source tag joins instance name and
        // position, so "banner" and 3 give "banner_3".
        val onMediaClick: (MediaInfo, TemplateReportData) -> Unit = { mediaInfo, templateReportData ->
            PlayActivity.startActivity(context,
                mediaInfo.id,
                null,
                PAGE_ID,
                "${templateReportData.instanceName}_${templateReportData.position}",
                mediaInfo.id
            )
            ReportDataHelper.reportEvent(
                "eventClickRecommend",
                templateReportData
            )
        }
        // Reports the click first, then routes it. Three reserved ids post a tab-switch event or
        // open RankActivity, and any other id opens MediaTypeActivity with that id.
        val onMediaTypeClick: (MediaTypeInfo, TemplateReportData) -> Unit = { mediaTypeInfo, templateReportData ->
            ReportDataHelper.reportEvent(
                "eventClickRecommend",
                templateReportData
            )
            when (mediaTypeInfo.id) {
                "-10021" -> LiveEventBus.get("switch_to_home_found_tab", Boolean::class.java).post(true)
                "-10022" -> RankActivity.startActivity(context)
                "-10023" -> LiveEventBus.get("switch_to_home_short_video_tab", Boolean::class.java).post(true)
                else -> MediaTypeActivity.startActivity(context,
                    mediaTypeInfo.id,
                    PAGE_ID,
                    "${templateReportData.instanceName}_${templateReportData.position}"
                )
            }
        }
        // Opens the video detail screen for the tapped item, passing its orientation and recorded
        // sub-episode id, then reports the click.
        val onVideoMediaClick: (VideoMediaInfo, TemplateReportData) -> Unit = { videoMediaInfo, templateReportData ->
            ShortVideoDetailActivity.startActivity(
                context,
                videoMediaInfo.id,
                videoMediaInfo.isLandscapeVideo,
                videoMediaInfo.playRecordSubEpisodeVideoId,
                0L,
                true,
                PAGE_ID,
                "${templateReportData.instanceName}_${templateReportData.position}",
                videoMediaInfo.id,
                false
            )
            ReportDataHelper.reportEvent(
                "eventClickRecommend",
                templateReportData
            )
        }
        // Every provider shares the callbacks above and PAGE_ID. The banner, turn, album and
        // staggered providers are also flagged as the recommend page.
        adapter = RecommendListAdapter(
            arrayListOf(
                MediaBannerProvider(PAGE_ID, onMediaClick, isRecommend = true),
                MediaTypeProvider(PAGE_ID, onMediaTypeClick),
                MediaTurnProvider(onMediaClick, 3, "首页换一换", PAGE_ID,
                    isRecommend = true
                ),
                MediaTopRankListProvider(PAGE_ID, onMediaClick),
                MediaAlbumRecommendListProvider(PAGE_ID, onMediaClick, isRecommend = true),
                MediaSlideRecommendProvider(onMediaClick,
                    pageId = PAGE_ID
                ),
                ShortVideoSlideRecommendProvider(onVideoMediaClick,
                    pageId = PAGE_ID
                ),
                MediaStaggeredProvider(onMediaClick, PAGE_ID, radius = 14f, isRecommendPage = true)
            )
        ).apply {
            // Load-more only asks the view model. New items come back through
            // moreStaggeredRecommendListData and are appended there.
            setOnLoadMoreListener {
                mViewModel.fetchMoreStaggeredRecommendDataList()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvRecommendList).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvRecommendList).addItemDecoration(StaggeredItemAverageSpaceDecoration())
    }

    override fun initData() {
        mViewModel.fetchTemplateList(false)
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRecommendRefreshLayout).setOnRefreshListener {
            mViewModel.fetchTemplateList(true)
        }

        requireView().findViewById<RecyclerView>(R.id.rvRecommendList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // recommendScrollY is shared state held outside this class. dy is negative when
                // scrolling up, so the value tracks the net offset.
                recommendScrollY += dy

                // Scroll events that arrive while paused do not show the rocket.
                if (!paused) {
                    LiveEventBus.get("show_small_rocket", Boolean::class.java).post(true)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        paused = false

        // The guide needs both loaded templates and a resumed page, so it is also tried again when
        // templates arrive.
        tryAddGuide()

        (context as? BaseVmActivity<*>)?.let {
            it.changeStatusBarDarkMode(true)
        }

        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()

        paused = true

        // Ends page timing and sends a visit report with a fixed previous page and zero counts.
        ReportDataHelper.onPageEnd(PAGE_ID)
        ReportDataHelper.reportEvent(
            "eventPageVisit",
            PageLeaveReportData(
                pageId = PAGE_ID,
                pageName = "推荐",
                inTime = pageInTime.toString(),
                outTime = System.currentTimeMillis().toString(),
                fromPageId = "mainPage",
                fromEventId = "0",
                fromVideoId = "0",
                fromAudioId = "0"
            )
        )
    }

    override fun initObserver() {
        // Any post on this event scrolls the feed back to the first item.
        LiveEventBus.get("RECOMMEND_SCROLL_TO_TOP", Boolean::class.java).observe(this) {
            requireView().findViewById<RecyclerView>(R.id.rvRecommendList).smoothScrollToPosition(0)
        }

        mViewModel.recommendTemplateListData.observe(this) { templateList ->
            templateList.find {
                it is TemplateMediaBanner
            }?.let {
                (it as TemplateMediaBanner).mediaList?.firstOrNull()?.id?.takeIf {
                    it.isNotEmpty()
                }?.run {
                    LiveEventBus.get("get_first_recommend_media_id", String::class.java).post(this)
                }
            }
            // setList replaces the whole feed, so a reload also drops staggered items appended
            // earlier.
            adapter.setList(templateList)

            tryAddGuide()
        }

        mViewModel.refreshStatus.observe(this) {
            // true plays the refresh header animation without firing the refresh listener. false
            // closes the header.
            if (it) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRecommendRefreshLayout).autoRefreshAnimationOnly()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRecommendRefreshLayout).finishRefresh()
            }
        }

        mViewModel.loadMoreStatus.observe(this) {
            adapter.setLoadMoreStatus(it)
        }

        mViewModel.moreStaggeredRecommendListData.observe(this) {
            adapter.addData(it)
        }
    }

    /**
     * Runs only when templates are loaded and non-empty, the page is not paused and no guide has
     * been sent yet. post waits until the list has laid out its children.
     */
    private fun tryAddGuide() {
        mViewModel.recommendTemplateListData.value?.let { templateList ->
            if (!alreadyAddGuide) {
                if (templateList.isNotEmpty() && !paused) {
                    requireView().findViewById<RecyclerView>(R.id.rvRecommendList).post {
                        try {
                            val index = templateList.indexOf(templateList.find { it.itemType == MEDIA_TYPE_ITEM_TYPE })
                            Rect().also {
                                // getChildAt counts visible children, so the index matches the
                                // template position only while the feed shows its first item at
                                // the top. The rectangle is that template's first inner item, in
                                // screen coordinates.
                                requireView().findViewById<RecyclerView>(R.id.rvRecommendList)
                                    .getChildAt(index)
                                    .findViewById<RecyclerView>(R.id.rvMediaTypeList)
                                    .getChildAt(0)
                                    .getGlobalVisibleRect(it)
                                // The flag is set only after the rectangle is read, so a failed
                                // attempt can still be retried.
                                alreadyAddGuide = true
                                (context as? MainActivity)?.addGuideInfo(GuideInfo(1, it.centerX(), it.centerY()))
                            }
                        } catch (e: Exception) {
                            // Any failure, such as the media type template not being found or not
                            // yet laid out, is skipped silently. The flag stays false, so the next
                            // resume or data update tries again.
                            return@post
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Used both as this page's id in reports and as the source page passed to screens opened
         * from it.
         */
        const val PAGE_ID = "recommendPage"

        fun newInstance(): RecommendFragment {
            return RecommendFragment()
        }
    }
}
