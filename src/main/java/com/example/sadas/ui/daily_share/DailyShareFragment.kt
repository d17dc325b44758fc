/*
 * Shows daily share items as pages in a ViewPager and can jump to a given share id. initData asks
 * the view model for the list. Each list the observer receives builds a new adapter and then
 * applies any jump request stored in dailyShareId. A logout event clears the liked flags on the
 * cached items. onResume and onPause report page start, page end and a visit event.
 */
package com.example.sadas.ui.daily_share

import android.view.View
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.entity.DailyShareItemInfo
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.utils.dpToPx
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_daily_share.*

class DailyShareFragment : BaseVmFragment<DailyShareViewModel>() {
    companion object {
        private const val PAGE_ID: String = "everydayPage"

        fun newInstance(): DailyShareFragment {
            return DailyShareFragment()
        }
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_daily_share
    }

    override fun viewModelClass(): Class<DailyShareViewModel> {
        return DailyShareViewModel::class.java
    }

    override fun initView() {
        // Pages are 10 dp apart, converted to pixels.
        vpDailyShareContent.pageMargin = dpToPx(10f).toInt()
    }

    override fun initData() {
        mViewModel.fetchDailyShareList()
    }

    override fun initObserver() {
        mViewModel.dailyShareItemInfoList.observe(this) {
            onDailyShareItemInfoListChanged(it)
        }
        // Only a false value clears liked, and it does so in place on the current items; the list
        // is not re-emitted, so no new adapter is built.
        LiveEventBus.get("user_login_state_changed", Boolean::class.java).observe(this) {
            if (!it) {
                mViewModel.dailyShareItemInfoList.value?.forEach { item ->
                    item.liked = false
                }
            }
        }
    }

    private fun onDailyShareItemInfoListChanged(list: List<DailyShareItemInfo>) {
        // Pending ids are applied after the adapter is set, so the target page exists.
        vpDailyShareContent.adapter = DailyShareFragmentPagerAdapter(childFragmentManager, list)

        if (dailyShareId.isNotEmpty()) {
            anchorToDailyShare(dailyShareId)
        }
    }

    override fun providePageStateContainer(): View? {
        return vpDailyShareContent
    }

    // A retry from the error state runs the fetch again.
    override fun pageStateErrorRetryAction() {
        initData()
    }

    override fun onResume() {
        super.onResume()

        (context as? BaseVmActivity<*>)?.changeStatusBarDarkMode(true)

        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()

        ReportDataHelper.onPageEnd(PAGE_ID)

        // Sent on every pause, with pageInTime and the current time as millisecond strings.
        ReportDataHelper.reportEvent(
            "eventPageVisit",
            PageLeaveReportData(
                PAGE_ID,
                "每日分享",
                pageInTime.toString(),
                System.currentTimeMillis().toString(),
                "mainPage",
                "0",
                "0",
                "0"
            )
        )
    }

    // Pending target id, kept until a non-empty list is available.
    private var dailyShareId: String = ""

    // Before lazy loading, or while the list is null or empty, the id is only stored. Otherwise
    // the pending id is cleared and the first matching item is selected without animation; for
    // example, with ids [a, b, c], the id c selects index 2. An unknown id changes nothing and is
    // not kept.
    fun anchorToDailyShare(dailyShareId: String) {
        val shareList = if (lazyLoaded) mViewModel.dailyShareItemInfoList.value else null
        if (shareList == null || shareList.isEmpty()) {
            this.dailyShareId = dailyShareId
            return
        }
        this.dailyShareId = ""

        val targetShare = shareList.firstOrNull {
            it.id == dailyShareId
        } ?: return

        val index = shareList.indexOf(targetShare)
        vpDailyShareContent.setCurrentItem(index, false)
    }
}
