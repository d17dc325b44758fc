/*
 * Shows the novel store page: a banner carousel, a recommended list and a paged list, all fed by
 * NovelViewModel. initView builds the views and adapters, initData asks the view model for the
 * store config and the first page, and initObserver pushes each LiveData result into the matching
 * adapter and closes the refresh or load-more state. Pull-to-refresh reloads both sources from the
 * first page, while load-more asks only for the next page, whose items are appended. Item clicks
 * send a report event tagged with PAGE_ID and open ReadActivity; onResume and onPause mark page
 * time for reporting.
 */
package com.example.sadas.a_novel.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.a_novel.entity.NovelWaterfallEntity
import com.example.sadas.a_novel.entity.SadaAppPageNovelVosEntity
import com.example.sadas.a_novel.viewmodel.NovelViewModel
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.CommonNullLoadMoreView
import com.example.sadas.brvah.SimpleBaseQuickAdapter
import com.example.sadas.brvah.decoration.GridItemAverageSpaceDecoration
import com.example.sadas.ext.setLoadMoreStatusHidingEnd
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.TemplateReportData
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.ImageOptions
import com.example.sadas.view.SadaTextView
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import kotlinx.android.synthetic.main.fragment_novel_store.*

class NovelStoreFragment : BaseVmFragment<NovelViewModel>() {
    companion object {
        /**
         * The Bundle is empty, so the fragment takes no arguments and gets all its data from the
         * view model.
         */
        fun newInstance(): NovelStoreFragment {
            val bundle = Bundle()
            val fragment = NovelStoreFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Used as the page tag in every report event and as pageFrom when opening ReadActivity.
    val PAGE_ID = "bookPage"
    override fun layoutRes(): Int = R.layout.fragment_novel_store

    override fun viewModelClass(): Class<NovelViewModel> = NovelViewModel::class.java

    // The lateinit banner and adapters set here are read by the observers and click listeners, so
    // these calls must run before any LiveData value arrives, or the access throws
    // UninitializedPropertyAccessException.
    override fun initView() {
        super.initView()
        initBanner()
        initRecommendList()
        initMoreFunList()
    }

    override fun initListener() {
        super.initListener()
        // Clearing the no-more-data flag lets load-more work again after an earlier short page;
        // true asks both loads to start over from the first page.
        sm.setOnRefreshListener {
            sm.setNoMoreData(false)
            mViewModel.loadNovelStoreConfig(true)
            mViewModel.loadMoreFun(true)
        }
        // false asks for the next page, which comes back through moreFunListMore and is appended.
        sm.setOnLoadMoreListener {
            mViewModel.loadMoreFun(false)
        }
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.recommendTemplateName.observe(this) {
            tv_recommend_list_title.text = it
        }
        mViewModel.bannerList.observe(this) {
            bvpBookBanner.refreshData(it)
        }
        mViewModel.recommendList.observe(this) {
            // The title is hidden while the recommended list is empty.
            tv_recommend_list_title.visibility = if (it.size > 0) View.VISIBLE else View.GONE
            recommendAdapter.setList(it)
        }
        mViewModel.loadMoreStatus.observe(this) {
            recommendAdapter.setLoadMoreStatusHidingEnd(it)
        }
        mViewModel.refreshStatus.observe(this) {
            // true shows the refresh animation when loading starts by itself, and false ends it.
            if (it) {
                sm.autoRefreshAnimationOnly()
            } else {
                sm.finishRefresh()
            }
        }
        mViewModel.moreFunList.observe(this) {
            moreFunAdapter.setList(it)
            // A page shorter than pageSize is treated as the last one: with pageSize 20, a page of
            // 12 items stops load-more, while exactly 20 leaves it on, so one more request is
            // needed to learn the list has ended.
            if (it.size < mViewModel.pageSize) {
                sm.finishLoadMoreWithNoMoreData()
            } else {
                sm.finishLoadMore()
            }
        }
        mViewModel.moreFunListMore.observe(this) {
            // Pages after the first are added to the end of the list rather than replacing it, so
            // the same short-page check ends paging here too.
            moreFunAdapter.addData(it)
            if (it.size < mViewModel.pageSize) {
                sm.finishLoadMoreWithNoMoreData()
            } else {
                sm.finishLoadMore()
            }
        }

    }

    private lateinit var bvpBookBanner: BannerViewPager<SadaAppPageNovelVosEntity>
    private fun initBanner() {
        bvpBookBanner = requireActivity().findViewById(R.id.bvpBookBanner)
        // The adapter check means the indicator, adapter and empty list are set up only once, even
        // if initBanner runs again on the same banner view.
        if (bvpBookBanner.adapter == null) {
            // Indicator slider sizes are given in pixels, converted from 5 dp and 12 dp.
            bvpBookBanner.setIndicatorSliderWidth(
                dpToPx(5f).toInt(),
                dpToPx(12f).toInt()
            )
            bvpBookBanner.setIndicatorSliderGap(dpToPx(4f).toInt())


            bvpBookBanner.setAdapter(object : BaseBannerAdapter<SadaAppPageNovelVosEntity>() {
                override fun bindData(
                    holder: com.zhpan.bannerview.BaseViewHolder<SadaAppPageNovelVosEntity>,
                    data: SadaAppPageNovelVosEntity,
                    position: Int,
                    pageSize: Int
                ) {
                    val ivBannerImage: ImageView = holder.itemView.findViewById(R.id.ivBannerImage)
                    ivBannerImage.loadImage(data.posterUrl, ImageOptions())
                    holder.itemView.singleClick {
                        // The tag sent here and pageFromExt are both built from the banner name
                        // and the page position; for the name "X" and position 2, pageFromExt is
                        // "X_2".
                        ReportDataHelper.reportEvent("eventClickRecommend", TemplateReportData(PAGE_ID, mViewModel.bannerInstanceName, position.toString(), "book", data.novelNameCn))
                        ReadActivity.startActivity(
                            context,
                            data.novelId,
                            fromPageId = PAGE_ID,
                            fromEventId = mViewModel.bannerInstanceName + "_" + position
                        ) // 小说
                    }
                }

                override fun getLayoutId(viewType: Int): Int {
                    return R.layout.item_novel_banner
                }
            })
            // The banner starts with an empty list, and each later bannerList value replaces it
            // through refreshData.
            bvpBookBanner.create(mutableListOf())
        }
    }

    private lateinit var recommendAdapter: SimpleBaseQuickAdapter<SadaAppPageNovelVosEntity, BaseViewHolder>
    private fun initRecommendList() {
        val recommendList = mutableListOf<SadaAppPageNovelVosEntity>()
        // recommendList is the adapter's starting data, and each setList from the observer
        // replaces it.
        recommendAdapter = object : SimpleBaseQuickAdapter<SadaAppPageNovelVosEntity, BaseViewHolder>(R.layout.item_novel_store_recommend, data = recommendList) {
            override fun convert(holder: BaseViewHolder, item: SadaAppPageNovelVosEntity) {
                holder.itemView.findViewById<ImageView>(R.id.iv_cover)
                    .loadImage(item.posterUrl, ImageOptions().apply {
                        setCornersRadius(dpToPx(10f).toInt())
                    })
                holder.itemView.findViewById<SadaTextView>(R.id.tv_title).text = item.novelName
            }

        }
        rv_recommend.addItemDecoration(GridItemAverageSpaceDecoration(12f))
        rv_recommend.adapter = recommendAdapter
        // Right-to-left direction lays items out from the right edge.
        rv_recommend.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // position indexes the adapter's current data directly, both for the report and for the
        // novelId to open.
        recommendAdapter.setOnItemClickListener { _, _, position ->
            ReportDataHelper.reportEvent("eventClickRecommend", TemplateReportData(PAGE_ID, mViewModel.recommendInstanceName, position.toString(), "book", recommendAdapter.data[position].novelNameCn))
            ReadActivity.startActivity(
                context,
                recommendAdapter.data[position].novelId,
                fromPageId = PAGE_ID,
                fromEventId = mViewModel.recommendInstanceName + "_" + position
            ) // 小说
        }
    }

    private lateinit var moreFunAdapter: SimpleBaseQuickAdapter<NovelWaterfallEntity, BaseViewHolder>
    private fun initMoreFunList() {
        val items = mutableListOf<NovelWaterfallEntity>()
        moreFunAdapter = object : SimpleBaseQuickAdapter<NovelWaterfallEntity, BaseViewHolder>(R.layout.item_novel_store_more_fun, false, false, CommonNullLoadMoreView(), items) {
            override fun convert(holder: BaseViewHolder, item: NovelWaterfallEntity) {
                with(holder.itemView) {
                    findViewById<ImageView>(R.id.iv_cover).loadImage(item.posterUrl, ImageOptions().apply { setCornersRadius(dpToPx(10f).toInt()) })
                    findViewById<SadaTextView>(R.id.tv_title).text = item.novelName
                    findViewById<SadaTextView>(R.id.tv_ydl).text = item.playCount
                    findViewById<SadaTextView>(R.id.tv_desc).text = item.description
                    // Blank pieces are dropped but the kept ones are not trimmed: "a,,b" gives
                    // ["a", "b"], and an empty tagNames gives no labels.
                    val labs: List<String> = item.tagNames.split(",").filter { !it.isBlank() }

                    // At most two tags are shown, and each label view is hidden when its tag is
                    // missing.
                    findViewById<SadaTextView>(R.id.tv_lab1).visibility =
                        if (labs.isNotEmpty()) View.VISIBLE else View.GONE
                    findViewById<SadaTextView>(R.id.tv_lab2).visibility =
                        if (labs.size > 1) View.VISIBLE else View.GONE

                    // getOrNull supplies an empty string when the list is too short, so the text
                    // of a hidden label is also cleared.
                    findViewById<SadaTextView>(R.id.tv_lab1).text = labs.getOrNull(0) ?: ""
                    findViewById<SadaTextView>(R.id.tv_lab2).text = labs.getOrNull(1) ?: ""
                }
            }
        }
        rv_more_fun.adapter = moreFunAdapter
        // Unlike the other lists, this one opens the novel by the item's id and uses a fixed label
        // in place of an instance name from the view model.
        moreFunAdapter.setOnItemClickListener { _, _, position ->
            ReportDataHelper.reportEvent("eventClickRecommend", TemplateReportData(PAGE_ID, "小说首页瀑布流", position.toString(), "book", moreFunAdapter.data[position].novelNameCn))
            ReadActivity.startActivity(
                context,
                moreFunAdapter.data[position].id,
                fromPageId = PAGE_ID,
                fromEventId = "小说首页瀑布流_" + position
            ) // 小说
        }
    }

    // Retrying from the error state runs the same first load as initData.
    override fun pageStateErrorRetryAction() {
        super.pageStateErrorRetryAction()
        initData()
    }

    override fun providePageStateContainer(): View {
        return flLoadPageStateContainer
    }

    // Once the page loads, both the state container and its parent view are hidden.
    override fun onPageLoadSuccess() {
        super.onPageLoadSuccess()
        (flLoadPageStateContainer.parent as View).visibility =
            View.GONE
        flLoadPageStateContainer.visibility = View.GONE
    }

    // The first load calls loadNovelStoreConfig with its default argument, while pull-to-refresh
    // passes true.
    override fun initData() {
        super.initData()
        mViewModel.loadNovelStoreConfig()
        mViewModel.loadMoreFun(true)
    }

    override fun onResume() {
        super.onResume()
        ReportDataHelper.onPageStart(PAGE_ID)
    }


    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        // On leaving, the page visit is reported with pageInTime and the current time in
        // milliseconds, both sent as strings.
        ReportDataHelper.reportEvent("eventPageVisit", PageLeaveReportData(PAGE_ID, "小说书城页", pageInTime.toString(),System.currentTimeMillis().toString(), "mainPage", "0", "0", "0") )
    }
}
