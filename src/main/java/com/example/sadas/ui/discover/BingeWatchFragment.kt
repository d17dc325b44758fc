/*
 * Shows three switchable pages, in the order bought, collected and history, under a tab strip, and
 * restyles the tabs whenever the page changes. The enableShortVideoModule flag decides whether the
 * first and third pages use the short-video/sound-book fragments or HistoryFragment instances. The
 * titles list and the fragments list are paired by index. initListener registers the page listener
 * before jumping to the history page, so that first selection already gets styled. onResume and
 * onPause form a start/end pair for page-visit reporting under a single page id.
 */
package com.example.sadas.ui.discover

import android.content.res.ColorStateList
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.example.sadas.R
import com.example.sadas.base.BaseFragmentPagerAdapter
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getStringCompat
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.ui.history.HistoryFragment
import com.example.sadas.ui.history.ShortVideoAndSoundBookBoughtFragment
import com.example.sadas.ui.history.ShortVideoAndSoundBookHistoryFragment
import kotlinx.android.synthetic.main.fragment_binge_watch.*

/**
 * Description 追剧
 *
 */
class BingeWatchFragment : BaseVmFragment<BaseViewModel>() {

    companion object {
        //页面id
        private const val PAGE_ID = "catchPage"

        fun newInstance(): BingeWatchFragment = BingeWatchFragment()
    }

    override fun initView() {
        // With three pages, a limit of 3 keeps every page's fragment alive, so switching tabs does
        // not recreate them.
        vpDiscoverContent.offscreenPageLimit = 3
        // Fragments and titles are matched by position, so both lists must keep the same length
        // and order.
        vpDiscoverContent.adapter = BaseFragmentPagerAdapter(
            childFragmentManager, listOf(
                if (enableShortVideoModule) ShortVideoAndSoundBookBoughtFragment.newInstance() else HistoryFragment.newInstance(
                    4
                ),
                HistoryFragment.newInstance(1),
                if (enableShortVideoModule) ShortVideoAndSoundBookHistoryFragment.newInstance() else HistoryFragment.newInstance(
                    2
                )
            ), listOf(
                context.getStringCompat(R.string.already_buy_text),
                context.getStringCompat(R.string.already_collect_text),
                context.getStringCompat(R.string.history_text),
            )
        )
        // Linking happens after the adapter is assigned, so the strip is bound to a pager that
        // already holds its pages.
        stlDiscoverTab.setViewPager(vpDiscoverContent)
    }

    override fun initListener() {
        // Must equal the number of pages given to the adapter, because every index up to it is
        // looked up with getTabAt.
        val tabCount = 3
        vpDiscoverContent.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The first matching state wins: a selected view gets selectedColor, and the empty
                // set matches every other view and gives normalColor.
                val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
                val selectedColor = context.getColorCompat(R.color.text_color_five)
                val normalColor = context.getColorCompat(R.color.text_color_sixteen)
                val indicatorColor = context.getColorCompat(R.color.bg_color_seven)
                val colors = intArrayOf(
                    selectedColor,
                    normalColor
                )
                val colorStateList = ColorStateList(states, colors)

                (0 until tabCount).forEach { index ->
                    val textView = stlDiscoverTab.getTabAt(index).findViewById<TextView>(R.id.tvTab)
                    textView.setTextColor(colorStateList)
                    // Size comes from each tab view's selected flag at callback time: 16f for the
                    // selected tab and 13f for the rest.
                    textView.setTextSize(
                        if (textView.isSelected) 16f else 13f
                    )
                }
                stlDiscoverTab.setSelectedIndicatorColors(indicatorColor)
            }
        })
        // Called after the listener is added, so the switch from page 0 to page 2 fires
        // onPageSelected and styles the tabs without animation.
        vpDiscoverContent.setCurrentItem(2, false)
    }

    override fun onResume() {
        super.onResume()

        (context as? BaseVmActivity<*>)?.changeStatusBarDarkMode(true)

        //记录页面打开
        ReportDataHelper.onPageStart(pageId = PAGE_ID)
    }

    // Closes the timing started in onResume and reports a visit whose range runs from pageInTime
    // to the current time.
    override fun onPause() {
        super.onPause()

        //记录页面关闭
        ReportDataHelper.onPageEnd(pageId = PAGE_ID)

        //埋页面时长数据
        ReportDataHelper.reportEvent(
            eventId = "eventPageVisit",
            reportData = PageLeaveReportData(
                PAGE_ID,
                "追剧",
                pageInTime.toString(),
                System.currentTimeMillis().toString(),
                "mainPage",
                "0",
                "0",
                "0"
            )
        )
    }

    override fun layoutRes(): Int = R.layout.fragment_binge_watch

    override fun viewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
}
