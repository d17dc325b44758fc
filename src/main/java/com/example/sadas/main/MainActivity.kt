/*
 * Hosts the app's main screen: a bottom tab bar driving a non-swipeable view pager of fragments, a
 * mini player button that mirrors PlayManager state, a queue of one-time guide overlays and a
 * chain of startup dialogs. The tab layout depends on two flags, teenager mode (three pages) and
 * the short-video module (which swaps the VIP and binge-watch slots), and the tab position
 * properties read those same flags, so they stay in step with the adapter lists. Cross-screen
 * signals arrive through LiveEventBus keys. The home tab's label is changed by one of these
 * signals and is read back on click to decide between switching tabs and scrolling to the top.
 */
package com.example.sadas.main

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.base.BaseFragmentPagerAdapter
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.burial_point.BurialPointTaskQueue
import com.example.sadas.dialog.BuyVipSuccessDialogFragment
import com.example.sadas.dialog.ChooseUserInfoDialogFragment
import com.example.sadas.dialog.InsertScreenDialogFragment
import com.example.sadas.dialog.OpenNotificationNoticeDialogFragment
import com.example.sadas.dialog.PrivacyPolicyAgreeDialogFragment
import com.example.sadas.dialog.TeenagersModelDialogFragment
import com.example.sadas.dialog.UpdateDialogFragment
import com.example.sadas.display_order.DisplayOrderOperator
import com.example.sadas.entity.GuideInfo
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.hasOverlay
import com.example.sadas.ext.makeInfiniteRotateAnimator
import com.example.sadas.ext.payFor
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.home.HomeFragment
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.TabClickReportData
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.isRecommend
import com.example.sadas.store.recommendScrollY
import com.example.sadas.ui.discover.BingeWatchFragment
import com.example.sadas.ui.listen.ListenFragment
import com.example.sadas.ui.user.UserFragment
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.putSpValue
import com.example.sadas.view.CircleProgressView
import com.example.sadas.view.DisableScrollViewPager
import com.example.sadas.view.SadaTextView
import com.example.sadas.vip.NewVipFragment
import com.example.sadas.vip.VipFragment
import com.jeremyliao.liveeventbus.LiveEventBus

class MainActivity : BaseVmActivity<MainViewModel>() {
    /**
     * FIFO queue of guides waiting to be shown; addGuideInfo appends to it and displayNextGuide
     * removes from its head.
     */
    private val waitDisplayGuideList = ArrayList<GuideInfo>()
    /**
     * Created in initView, started or paused by the playState observer and cancelled in onDestroy;
     * it stays null until initView runs, hence the safe calls.
     */
    private var playingRotateAnim: Animator? = null
    /**
     * Read from shared preferences on every access rather than cached, so each tab position getter
     * and initView branch sees the current stored value.
     */
    private val teenagersModelIsOpen
        get() = getSpValue("teenagers_model_is_open", false)

    /**
     * Index of HomeFragment in the adapter list: the last of three pages in teenager mode,
     * otherwise the last of five.
     */
    private val homeFragmentTabPosition: Int get() = if (teenagersModelIsOpen) 2 else 4
    /**
     * With the short-video module on, NewVipFragment sits at index 3; without it, VipFragment sits
     * at index 1.
     */
    private val vipFragmentTabPosition: Int get() = if (enableShortVideoModule) 3 else 1

    companion object {
        private const val SELECT_TAB_INDEX_KEY = "select_tab_index_key"
        const val PAGE_ID = "mainPage"

        /**
         * Does nothing when context is null, because run only executes on a non-null receiver.
         */
        fun startActivity(context: Context?, selectTabIndex: Int) {
            context?.run {
                Intent(this, MainActivity::class.java)
                    .putExtra(SELECT_TAB_INDEX_KEY, selectTabIndex)
                    .let(this::startActivity)
            }
        }
    }

    override fun layoutRes() = R.layout.activity_main

    override fun initData() {
        super.initData()
        BurialPointTaskQueue.getInstance().processAllReporterTasks()
    }

    override fun initView() {
        // Teenager mode hides two tab slots, so only the user, listen and home tabs remain,
        // matching the three-page adapter list below.
        if (teenagersModelIsOpen) {
            findViewById<LinearLayout>(R.id.llDiscoverTabContainer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llShortVideoTabContainer).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llDiscoverTabContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llShortVideoTabContainer).visibility = View.VISIBLE
            // The two middle slots swap their icon and label with the module flag so that each one
            // matches the fragment placed at its index, 1 or 3, in the five-page list.
            if (enableShortVideoModule) {
                findViewById<ImageView>(R.id.ivDiscoverTab).setImageResource(R.drawable.selector_ic_discover)
                findViewById<SadaTextView>(R.id.tvDiscoverTabText).text = getStringCompat(R.string.continue_play_media_text)

                findViewById<ImageView>(R.id.ivShortVideoTab).setImageResource(R.drawable.selector_ic_vip)
                findViewById<SadaTextView>(R.id.ShortVideoTabText).text = getStringCompat(R.string.only_vip_text)
            } else {
                findViewById<ImageView>(R.id.ivDiscoverTab).setImageResource(R.drawable.selector_ic_vip)
                findViewById<SadaTextView>(R.id.tvDiscoverTabText).text = "VIP"

                findViewById<ImageView>(R.id.ivShortVideoTab).setImageResource(R.drawable.selector_ic_discover)
                findViewById<SadaTextView>(R.id.ShortVideoTabText).text = getStringCompat(R.string.continue_play_media_text)
            }
        }

        // The list order fixes which tab index maps to which fragment. updateSelectTabUI,
        // homeFragmentTabPosition and vipFragmentTabPosition all rely on this order.
        findViewById<DisableScrollViewPager>(R.id.vpMainContent).adapter = BaseFragmentPagerAdapter(
            supportFragmentManager, if (teenagersModelIsOpen) listOf(
                UserFragment.newInstance(),
                ListenFragment.newInstance(),
                HomeFragment.newInstance()
            ) else listOf(
                UserFragment.newInstance(),
                if (enableShortVideoModule) BingeWatchFragment.newInstance() else VipFragment.newInstance(-1, null, null, null, "self", "0", "1"),
                ListenFragment.newInstance(),
                if (enableShortVideoModule) NewVipFragment.newInstance(-1) else BingeWatchFragment.newInstance(),
                HomeFragment.newInstance(),
            )
        )
        // The limit equals the page count, so every fragment is kept alive when the user switches
        // tabs.
        findViewById<DisableScrollViewPager>(R.id.vpMainContent).offscreenPageLimit = if (teenagersModelIsOpen) 3 else 5
        updateSelectTabUI(intent.getIntExtra(SELECT_TAB_INDEX_KEY, 4))
        // The startup dialogs are registered in this sequence and only then handed to
        // startDisplayByOrder.
        DisplayOrderOperator().run {
            put(PrivacyPolicyAgreeDialogFragment.newInstance())
            put(OpenNotificationNoticeDialogFragment.newInstance())
            put(UpdateDialogFragment.newInstance())
            put(ChooseUserInfoDialogFragment.newInstance())
            put(TeenagersModelDialogFragment.newInstance())
            put(InsertScreenDialogFragment.newInstance())
            startDisplayByOrder()
        }
        // The rotation animator is only created here; whether it runs is decided later by the
        // playState observer.
        playingRotateAnim = findViewById<ImageView>(R.id.ivCurrentMediaImageUrl).makeInfiniteRotateAnimator()
    }

    private fun reportTabClickEvent(clickType: String) {
        ReportDataHelper.reportEvent("eventTabClick", TabClickReportData(clickType))
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.llUserTabContainer).singleClick {
            reportTabClickEvent("我的")
            updateSelectTabUI(0)
        }
        findViewById<LinearLayout>(R.id.llDiscoverTabContainer).singleClick {
            reportTabClickEvent("追剧")
            updateSelectTabUI(1)
        }
        // The listen tab does not switch pages. It asks the view model for a media id, and the
        // mediaId observer either opens the player or shows a wait toast.
        findViewById<ConstraintLayout>(R.id.clListenTabContainer).singleClick {
            reportTabClickEvent("播放")
            mViewModel.getMediaIdToPlay()
        }
        findViewById<LinearLayout>(R.id.llShortVideoTabContainer).singleClick {
            reportTabClickEvent("会员专区")
            updateSelectTabUI(3)
        }
        findViewById<LinearLayout>(R.id.llHomeTabContainer).singleClick {
            reportTabClickEvent("首页")
            // When the home tab shows "go top", a click scrolls the recommend list back up instead
            if (findViewById<SadaTextView>(R.id.tvHome).text.toString() == getStringCompat(R.string.go_top_text)) {
                // Scrolling is delegated to whoever observes this key, so the selected tab stays
                // unchanged.
                LiveEventBus.get("RECOMMEND_SCROLL_TO_TOP", Boolean::class.javaObjectType).post(true)
            } else {
                updateSelectTabUI(4)
            }
        }
    }

    override fun initObserver() {
        // Hands the id reported by the recommend feed to the view model, which is presumably where
        // getMediaIdToPlay gets its candidate.
        LiveEventBus.get("get_first_recommend_media_id", String::class.java).observe(this) {
            mViewModel.firstRecommendMediaId = it
        }
        LiveEventBus.get("switch_to_vip_tab", Boolean::class.javaObjectType).observe(this) {
            // Uses performClick so the VIP tab's own click handler runs, which reports the
            // tab-click event as well as selecting vipFragmentTabPosition.
            findViewById<LinearLayout>(if (enableShortVideoModule) R.id.llShortVideoTabContainer else R.id.llDiscoverTabContainer).performClick()
        }
        mViewModel.mediaId.observe(this) {
            // A null or empty id is treated as not ready yet.
            if (it.isNullOrEmpty()) {
                showToast(R.string.please_wait_text)
            } else {
                PlayActivity.startActivity(this, it, null, PAGE_ID, null, it)
            }
        }
        // As soon as any episode info arrives, the static play icon is replaced by the circular
        // cover view, which then stays visible.
        PlayManager.currentPlayMediaSubEpisodeInfo.observe(this) {
            findViewById<ImageView>(R.id.ivNormalPlay).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.clCurrentMediaContainer).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivCurrentMediaImageUrl).loadImage(it.mediaImageUrl, ImageOptions().apply { setCircleCrop(true) })
        }
        PlayManager.playProgress.observe(this) {
            // Progress is a percentage of the current episode's duration. For example, a progress
            // of 30000 with a duration of 120000 gives 25f. With no episode info, it falls back to
            // 0f.
            findViewById<CircleProgressView>(R.id.cpvCurrentMediaProgress).setProgress(
                PlayManager.currentPlayMediaSubEpisodeInfo.value?.let { info -> it.toFloat() / info.duration * 100 } ?: 0f
            )
        }
        PlayManager.playState.observe(this) {
            // Only the playing state starts the cover rotation and hides ivPlayingIcon. Null or any
            // other value pauses the rotation and shows the icon.
            if (it == null || it != PlayManager.PLAY_STATE_PLAYING) {
                playingRotateAnim?.pause()
                findViewById<ImageView>(R.id.ivPlayingIcon).visibility = View.VISIBLE
            } else {
                playingRotateAnim?.start()
                findViewById<ImageView>(R.id.ivPlayingIcon).visibility = View.GONE
            }
        }
        LiveEventBus.get("show_small_rocket", Boolean::class.javaObjectType).observe(this) {
            if (it) {
                // The go-top label appears only after the recommend list has scrolled more than
                // one screen height. For example, with a 2000 px screen, a scrollY of 2500
                // switches the label and 1500 keeps the home label.
                if (recommendScrollY > getScreenHeight()) {
                    findViewById<SadaTextView>(R.id.tvHome).text = getStringCompat(R.string.go_top_text)
                    findViewById<ImageView>(R.id.ivHome).setImageResource(R.drawable.ic_go_top_home)
                } else {
                    findViewById<SadaTextView>(R.id.tvHome).text = getStringCompat(R.string.home_text)
                    findViewById<ImageView>(R.id.ivHome).setImageResource(R.drawable.selector_ic_home)
                }
            } else {
                findViewById<SadaTextView>(R.id.tvHome).text = getStringCompat(R.string.home_text)
                findViewById<ImageView>(R.id.ivHome).setImageResource(R.drawable.selector_ic_home)
            }
        }
        LiveEventBus.get("sada_pay_success", String::class.java).observe(this) {
            // Reacts only when payFor() returns "1" and this activity is on top, so the success
            // dialog never opens over another screen.
            if (it.payFor() == "1") {
                if (SadaActivityManager.getTopActivity() is MainActivity) {
                    // Posting to the pager defers the dialog until the view's pending work has
                    // run.
                    findViewById<DisableScrollViewPager>(R.id.vpMainContent).post {
                        BuyVipSuccessDialogFragment.newInstance(true)
                            .show(supportFragmentManager, "BuyVipSuccessDialogFragment")
                    }
                }
            }
        }
    }

    override fun viewModelClass() = MainViewModel::class.java

    /**
     * Public entry point for queuing a guide. A guide whose id was already marked as shown in
     * preferences is not queued.
     */
    fun addGuideInfo(guideInfo: GuideInfo) {
        // Guides that were already shown once are skipped
        if (!getSpValue("guide_display_prefix_key_${guideInfo.guideId}", false)) {
            waitDisplayGuideList.add(guideInfo)
        }
        // While a guide is on screen, the new one just waits in the queue. Clicking the current
        // guide advances through the queue.
        if (findViewById<ConstraintLayout>(R.id.clGuideContainer).visibility == View.VISIBLE) {
            return
        }
        displayNextGuide()
    }

    /**
     * Marks exactly one tab container as selected (0..4, the tab slots) and jumps the pager to that
     * page without animation; the home slot 4 maps to homeFragmentTabPosition.
     */
    fun updateSelectTabUI(selectTabIndex: Int) {
        findViewById<LinearLayout>(R.id.llUserTabContainer).isSelected = selectTabIndex == 0
        findViewById<LinearLayout>(R.id.llDiscoverTabContainer).isSelected = selectTabIndex == 1
        findViewById<ConstraintLayout>(R.id.clListenTabContainer).isSelected = selectTabIndex == 2
        findViewById<LinearLayout>(R.id.llShortVideoTabContainer).isSelected = selectTabIndex == 3
        findViewById<LinearLayout>(R.id.llHomeTabContainer).isSelected = selectTabIndex == 4
        findViewById<DisableScrollViewPager>(R.id.vpMainContent).setCurrentItem(if (selectTabIndex == 4) homeFragmentTabPosition else selectTabIndex, false)
        // The rocket signal is true only when the home tab is selected and isRecommend() holds.
        // The show_small_rocket observer then picks the home label from this value and the scroll
        // position.
        LiveEventBus.get("show_small_rocket", Boolean::class.javaObjectType).post(selectTabIndex == 4 && isRecommend)
    }

    override fun onDestroy() {
        super.onDestroy()
        playingRotateAnim?.cancel()
        // Playback is paused when this activity is destroyed, even though PlayManager outlives it.
        PlayManager.pause()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A non-empty dailyShareId jumps to the home tab and anchors the share there. goToVip runs
        // afterwards, so if both extras are present, the VIP tab ends up selected.
        intent?.getStringExtra("dailyShareId")?.takeIf(String::isNotEmpty)?.also(::anchorToDailyShareId)
        goToVip(intent)
    }

    private fun goToVip(intent: Intent?) {
        // Selects the VIP tab only when the intent carries isGoVip set to true. A null intent or a
        // missing extra does nothing.
        intent.takeIf { intent?.getBooleanExtra("isGoVip", false) ?: false }?.also {
            updateSelectTabUI(vipFragmentTabPosition)
        }
    }

    private fun anchorToDailyShareId(dailyShareId: String) {
        updateSelectTabUI(4)
        (findViewById<DisableScrollViewPager>(R.id.vpMainContent).adapter as? BaseFragmentPagerAdapter)?.also {
            // Guards against an adapter with fewer pages than the home index before looking up
            // that page.
            if (it.count <= homeFragmentTabPosition) {
                return@also
            }
            (it.getItem(homeFragmentTabPosition) as? HomeFragment)?.anchorToDailyShare(dailyShareId)
        }
    }

    private fun displayNextGuide() {
        // An empty queue closes the whole guide overlay, so the last guide's click handler hides
        // it.
        val guideInfo = waitDisplayGuideList.removeFirstOrNull() ?: run {
            findViewById<ConstraintLayout>(R.id.clGuideContainer).visibility = View.GONE
            return
        }
        findViewById<ConstraintLayout>(R.id.clGuideContainer).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clCustomerServiceGuide).also {
            it.visibility = if (guideInfo.guideId == 0) View.VISIBLE else View.GONE
        }
        findViewById<ConstraintLayout>(R.id.clDiscoverGuide).also {
            it.visibility = if (guideInfo.guideId == 1) View.VISIBLE else View.GONE
        }
        // The guide is marked as shown when it is displayed, not when it is dismissed, so later
        // addGuideInfo calls for the same id are ignored.
        putSpValue("guide_display_prefix_key_${guideInfo.guideId}", true)

        when (guideInfo.guideId) {
            0 -> {
                (findViewById<ImageView>(R.id.ivCustomerServiceGuideView).layoutParams as ConstraintLayout.LayoutParams).also { layoutParams ->
                    layoutParams.topMargin = guideInfo.guideViewY - dpToPx(20f).toInt()
                    layoutParams.leftMargin = guideInfo.guideViewX - dpToPx(20f).toInt()
                    findViewById<ImageView>(R.id.ivCustomerServiceGuideView).layoutParams = layoutParams
                }
                findViewById<ConstraintLayout>(R.id.clCustomerServiceGuide).singleClick {
                    displayNextGuide()
                }
            }

            1 -> {
                (findViewById<LinearLayout>(R.id.llDiscoverGuideView).layoutParams as ConstraintLayout.LayoutParams).also { layoutParams ->
                    layoutParams.topMargin = guideInfo.guideViewY - dpToPx(40f).toInt()
                    layoutParams.leftMargin = guideInfo.guideViewX - dpToPx(40f).toInt()
                    findViewById<LinearLayout>(R.id.llDiscoverGuideView).layoutParams = layoutParams
                }
                findViewById<ConstraintLayout>(R.id.clDiscoverGuide).singleClick {
                    displayNextGuide()
                }
            }
        }
    }

    /**
     * With no overlay showing, Back sends the task to the background instead of finishing the
     * activity, so the pages and the player state stay alive.
     */
    override fun onBackPressed() {
        if (hasOverlay()) {
            super.onBackPressed()
        } else {
            moveTaskToBack(true)
        }
    }
}
