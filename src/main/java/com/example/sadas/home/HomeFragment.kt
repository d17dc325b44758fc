/*
 * Builds the home screen: a tab strip over a content pager, plus a pager of background images that
 * scrolls in step with the content. A stored preference and the enableShortVideoModule flag choose
 * the layout. If teenager mode is on or the module is off, there is a single page; otherwise there
 * are five. initView must run first: it reads the preference and builds both adapters and the
 * tabs. initListener then wires the page listener and picks the starting page, and initObserver
 * switches pages on bus events. A daily-share id that arrives before lazyLoaded is true is held in
 * dailyShareId and replayed from initData.
 */
package com.example.sadas.home

import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.updateLayoutParams
import androidx.viewpager.widget.ViewPager
import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.a_novel.ui.NovelFragment
import com.example.sadas.a_short_video.ui.ShortVideoFragment
import com.example.sadas.base.BaseFragmentPagerAdapter
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.entity.GuideInfo
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.requestWeChatCustomerService
import com.example.sadas.ext.singleClick
import com.example.sadas.main.MainActivity
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.ClickReportData
import com.example.sadas.report_data.entity.TabClickReportData
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.isRecommend
import com.example.sadas.ui.daily_share.DailyShareFragment
import com.example.sadas.ui.found.FoundFragment
import com.example.sadas.ui.have_fun.HaveFunFragment
import com.example.sadas.ui.recommend.RecommendFragment
import com.example.sadas.ui.simple_image.SimpleImageFragment
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.getSpValue
import com.example.sadas.view.DisableScrollViewPager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ogaclejapan.smarttablayout.SmartTabLayout
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseVmFragment<HomeViewModel>() {

    // Read from shared preferences in initView and read again in initListener, so initView has to
    // run before initListener.
    private var teenagersModelIsOpen: Boolean = false

    // Pending daily-share id to jump to once loaded; empty means nothing is pending.
    private var dailyShareId: String = ""

    // Becomes true after the first tab-strip scroll toward the recommend tab is scheduled, so
    // later page selections never scroll it again.
    var isExecute = false

    override fun layoutRes(): Int {
        return R.layout.fragment_home
    }

    override fun viewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initView() {
        teenagersModelIsOpen = "teenagers_model_is_open".getSpValue(false)
        // The one-page layout pins the tab strip to the parent's start; the five-page layout
        // places it after the logo.
        if (teenagersModelIsOpen || !enableShortVideoModule){
            stlTab.updateLayoutParams<ConstraintLayout.LayoutParams> {
                startToStart = ConstraintSet.PARENT_ID
            }
        }else{
            stlTab.updateLayoutParams<ConstraintLayout.LayoutParams> {
                startToEnd = R.id.ivLogo
            }
        }
        // One background page per content page keeps both pagers the same length, which the
        // proportional scroll in onPageScrolled relies on.
        vpTitleBg.adapter = BaseFragmentPagerAdapter(
            childFragmentManager,
            if (teenagersModelIsOpen || !enableShortVideoModule) listOf(SimpleImageFragment.newInstance(R.drawable.bg_tab))
            else listOf(
                SimpleImageFragment.newInstance(R.drawable.bg_tab),
                SimpleImageFragment.newInstance(R.drawable.bg_tab),
                SimpleImageFragment.newInstance(R.drawable.bg_tab),
                SimpleImageFragment.newInstance(R.drawable.bg_tab),
                SimpleImageFragment.newInstance(R.drawable.bg_tab),
            )
        )
        // A limit of 5 keeps every page of either layout attached, so no background page is
        // rebuilt during sync.
        vpTitleBg.offscreenPageLimit = 5
        vpHomeContent.adapter = BaseFragmentPagerAdapter(
            childFragmentManager,
            if (teenagersModelIsOpen || !enableShortVideoModule) {
                // The store flag isRecommend is set as a side effect of choosing the page list;
                // onPageSelected later overwrites it.
                isRecommend = false
                listOf(HaveFunFragment.newInstance())
            } else {
                isRecommend = true
                listOf(
                    FoundFragment.newInstance(),//发现
                    NovelFragment.newInstance(),//小说
                    ShortVideoFragment.newInstance(),//短剧
                    RecommendFragment.newInstance(),
                    DailyShareFragment.newInstance(),
                )
            },
            if (teenagersModelIsOpen || !enableShortVideoModule) listOf(context.getStringCompat(R.string.have_fun_text))
            else listOf(
                context.getStringCompat(R.string.discover_text),
                context.getStringCompat(R.string.book_text),
                context.getStringCompat(R.string.short_video_text),
                context.getStringCompat(R.string.sound_book_text),
                context.getStringCompat(R.string.daily_share_text)
            )
        )
        vpHomeContent.offscreenPageLimit = 5
        // Tabs exist only after binding to the pager, so the getTabAt calls below must come after
        // this line.
        stlTab.setViewPager(vpHomeContent)
        // 获取客服按钮在屏幕上的区域
        stlTab.post {
            // Posting defers the measurement until after layout; before that, the global visible
            // rect would not yet reflect the button's position.
            val rect = Rect()
            ivCustomerService.getGlobalVisibleRect(rect)
            // 将屏幕区域添加到 MainActivity
            (context as? MainActivity)?.addGuideInfo(GuideInfo(0, rect.centerX(), rect.centerY()))
        }
        // The novel and short-video icons live in tabs 1 and 2, which exist only in the five-page
        // layout.
        if (!teenagersModelIsOpen && enableShortVideoModule){
            stlTab.getTabAt(1)?.findViewById<ImageView>(R.id.ivNovel)?.visibility = View.VISIBLE
            stlTab.getTabAt(2)?.findViewById<ImageView>(R.id.ivPlayLet)?.visibility = View.VISIBLE
        }
        stlTab.setOnTabClickListener { position ->
            LogHelper.e("position = $position")
            // Positions map to the titles of the five-page list; with the module off or in teenager
            // mode, nothing is reported.
            if (enableShortVideoModule && !teenagersModelIsOpen){
                when(position){
                    0 -> {
                        reportTabClickEvent(
                            "发现"
                        )
                    }
                    1 -> {
                        reportTabClickEvent(
                            "小说"
                        )
                    }
                    2 -> {
                        reportTabClickEvent(
                            "短剧"
                        )
                    }
                    3 -> {
                        reportTabClickEvent(
                            "有声书"
                        )
                    }
                    4 -> {
                        reportTabClickEvent(
                            "每日一句"
                        )
                    }
                }
            }
        }
    }

    override fun initListener() {
        // Reports the click, then opens WeChat customer service through the app's shared wxApi.
        ivCustomerService.singleClick {
            ReportDataHelper.reportEvent(
                "eventClick",
                ClickReportData(
                    clickType = "首页客服"
                )
            )
            requestWeChatCustomerService(SadaApplication.wxApi)
        }

        // One listener instance is both registered on the content pager and called directly below
        // to style the initial page.
        val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                val vpHomeContent = requireView().findViewById<ViewPager>(R.id.vpHomeContent)
                // Scroll is scaled by the ratio of page widths. Example: content width 1080,
                // margin 0, position 2, 540 px offset gives 2700; a 540-wide background then
                // scrolls to 1350.
                val vpTitleBg = requireView().findViewById<DisableScrollViewPager>(R.id.vpTitleBg)
                // 计算总的滚动偏移量
                val totalScrollOffset =
                    (vpHomeContent.width + vpHomeContent.pageMargin) * position + positionOffsetPixels

                // 计算背景VP应该滚动的位移
                val bgScrollOffset =
                    totalScrollOffset * (vpTitleBg.width + vpTitleBg.pageMargin) / (vpHomeContent.width + vpHomeContent.pageMargin)

                // 设置背景VP的滚动位置
                if (vpTitleBg.scrollX != bgScrollOffset) vpTitleBg.scrollTo(bgScrollOffset, 0)
            }

            override fun onPageSelected(position: Int) {

                // The selected state comes first, and the empty set matches every other state, so
                // unselected tabs take the second color.
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
                )

                // Only page 3 counts as recommend; the value is broadcast on "show_small_rocket"
                // so listeners can react.
                isRecommend =  position  == 3
                LiveEventBus.get("show_small_rocket", Boolean::class.javaObjectType).post(isRecommend)

                // Get colors from resources
                val selectedTextColor = context.getColorCompat(R.color.text_color_five)
                val unselectedTextColor = context.getColorCompat(R.color.text_color_forty_eight)
                val indicatorColor = context.getColorCompat(R.color.bg_color_seven)

                // The customer-service icon is reset to the black drawable on every selection.
                requireView().findViewById<ImageView>(R.id.ivCustomerService).setImageResource(R.drawable.ic_customer_service_black)
                requireView().findViewById<SmartTabLayout>(R.id.stlTab).getTabAt(1)?.findViewById<ImageView>(R.id.ivNovel)
                    ?.setImageResource(if (position == 1) R.drawable.ic_navbar_novel_pre else R.drawable.ic_navbar_novel_nor)
                requireView().findViewById<SmartTabLayout>(R.id.stlTab).getTabAt(2)?.findViewById<ImageView>(R.id.ivPlayLet)
                    ?.setImageResource(if (position == 2) R.drawable.ic_navbar_playlet_pre else R.drawable.ic_navbar_playlet_nor)

                val colorStateList = ColorStateList(states, intArrayOf(selectedTextColor, unselectedTextColor))
                // Walks all five tab slots; safe calls skip tabs or text views that are absent.
                // Text size follows each tab's selected state at this moment.
                for (index in 0 until 5) {
                    requireView().findViewById<SmartTabLayout>(R.id.stlTab).getTabAt(index)?.apply {
                        findViewById<TextView>(R.id.tvTab)?.let {
                            it.setTextColor(colorStateList)
                            it.textSize = if (it.isSelected) 19f else 17f
                        }
                    }
                }
                requireView().findViewById<SmartTabLayout>(R.id.stlTab).setSelectedIndicatorColors(indicatorColor)
                // Tries the one-time tab-strip scroll toward the recommend tab.
                scrollRecommend(
                    position
                )
            }
        }
        // The five-page layout jumps to page 3 without animation, which fires onPageSelected. The
        // one-page pager is already at 0, and setCurrentItem(0) would not notify, so the listener
        // is called directly.
        vpHomeContent.addOnPageChangeListener(pageChangeListener)
        if (enableShortVideoModule && !teenagersModelIsOpen){
            vpHomeContent.setCurrentItem(3,false)
        }else{
            pageChangeListener.onPageSelected(0)
        }
    }

    /**
     * 上报首页导航点击
     */
    private fun reportTabClickEvent(
        clickType: String
    ) {
        // Sends the tab title as tabType under the "eventTabClick" event.
        ReportDataHelper.reportEvent(
            "eventTabClick",
            TabClickReportData(
                tabType = clickType
            )
        )
    }

    override fun initObserver() {
        // Bus events select page 0 or page 2; these indices follow the five-page order.
        LiveEventBus.get("switch_to_home_found_tab", Boolean::class.javaObjectType).observe(this) {
            vpHomeContent.setCurrentItem(0)
        }
        LiveEventBus.get("switch_to_home_short_video_tab", Boolean::class.javaObjectType).observe(this) {
            vpHomeContent.setCurrentItem(2)
        }
    }

    override fun initData() {
        // Replays a jump that anchorToDailyShare deferred because lazy loading had not yet
        // happened.
        if (dailyShareId.isNotEmpty()) { //说明需要跳转到每日一句的指定下标
            anchorToDailyShare(dailyShareId)
        }
    }

    // Jumps to the daily-share page and forwards the id. Before lazyLoaded is true, it only stores
    // the id for initData.
    fun anchorToDailyShare(dailyShareId: String) {
        if (!lazyLoaded){ //尚未加载，先记录下来
            this.dailyShareId = dailyShareId
            return
        }
        val adapter =
            vpHomeContent.adapter ?: return
        if (adapter is BaseFragmentPagerAdapter) {
            val count = adapter.count
            // Four pages or fewer means there is no index 4, so the jump is skipped and any
            // pending id stays stored.
            if (count <= 4) {
                return
            }
            // Clearing the id first keeps initData from replaying a jump that is already done.
            this.dailyShareId = ""
            vpHomeContent.setCurrentItem(4, false)//每日一句的下标是4
            (adapter.getItem(4) as? DailyShareFragment)?.anchorToDailyShare(dailyShareId)
        }
    }


    // Acts only when the page at position is a RecommendFragment (index 3 in the five-page list).
    // The scroll is posted so tab widths are laid out first.
    fun scrollRecommend(position: Int){
        if (isExecute) return
        val adapter =
            vpHomeContent.adapter ?: return
        if (adapter is BaseFragmentPagerAdapter) {
            val count = adapter.count
            if (count <= position) {
                return
            }
            val item = adapter.getItem(position)
            if (item is RecommendFragment){
                requireView().findViewById<SmartTabLayout>(R.id.stlTab).post {
                    scrollToTabRightEdge(requireView().findViewById<SmartTabLayout>(R.id.stlTab),position)
                }
                isExecute = true
            }
        }
    }
    // Treats the layout's first child as the tab container. It scrolls so the tab's right edge
    // meets the visible right edge; for example, a tab right of 1400 in a 1080-wide layout gives
    // scrollX 320.
    private fun scrollToTabRightEdge(tabLayout: SmartTabLayout, tabIndex: Int) {
        val tabStrip = tabLayout.getChildAt(0) as? ViewGroup ?: return
        val tabView = tabStrip.getChildAt(tabIndex)
        if (tabView != null) {
            val scrollX = tabView.right - tabLayout.width
            tabLayout.post {
                tabLayout.smoothScrollTo(scrollX, 0)
            }
        } else {
            LogHelper.e("SmartTabLayout", "Tab index $tabIndex is out of bounds")
        }
    }


    // Factory with no arguments; the fragment carries no bundle state.
    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }


}
