/*
 * Builds the user profile tab: a header with avatar, nickname and member state, a horizontal strip
 * of VIP packages, shortcuts to ranking, customer service, payment records and a sleep timer, and,
 * when the short video module is on and teenager mode is off, a paged recommendation list. Views
 * are configured in initView and initListener, requests start in initData, and initObserver binds
 * view-model LiveData and event-bus messages back onto the views. Login state drives most of it:
 * setupUserUI resets the header and triggers initData on login, while the userInfo observer
 * refuses to draw anything once the user is logged out. Two title bars share one scroll container
 * and swap opacity as it scrolls, and that opacity also decides what taps on the scrolled bar do.
 */
package com.example.sadas.ui.user

import android.app.Activity
import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.a_audio_book.dialog.ChooseTimeOffDialogFragment
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.adapter.RecommendListAdapter
import com.example.sadas.brvah.decoration.StaggeredItemAverageSpaceDecoration
import com.example.sadas.brvah.provider.MediaStaggeredProvider
import com.example.sadas.dialog.CustomTimeOffDialogFragment
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.getVipPackageType
import com.example.sadas.ext.payFor
import com.example.sadas.ext.requestWeChatCustomerService
import com.example.sadas.ext.setLoadMoreStatus
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.ClickReportData
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.store.getEnableShortVideoModule
import com.example.sadas.store.getUserLanguage
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.ui.message_center.MessageCenterActivity
import com.example.sadas.ui.modify_nickname.ModifyNicknameActivity
import com.example.sadas.ui.pay_record.PayRecordActivity
import com.example.sadas.ui.rank.RankActivity
import com.example.sadas.ui.setting.SettingActivity
import com.example.sadas.ui.splash.SplashActivity
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.ImageSelectHelper
import com.example.sadas.utils.UnreadMessageHelper
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.putSpValue
import com.example.sadas.vip.VipActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_user.*
import kotlinx.android.synthetic.main.list_item_vip_package.view.*

class UserFragment : BaseVmFragment<UserViewModel>() {

    // Recommendation list adapter, built in initView and fed by the first-page, more-page and
    // load-more-status observers.
    private lateinit var adapter: RecommendListAdapter
    // Assigned inside initObserver, so the package-list observer registered after it can call
    // setList safely.
    private lateinit var vipPackageAdapter: BaseQuickAdapter<VipPackageInfo, BaseViewHolder>
    // Created with the fragment so its result path can be observed in initObserver; each selected
    // image path is passed on to fetchModifyHeadPic.
    private val imageSelectHelper: ImageSelectHelper = ImageSelectHelper(null, this)
    // Read from preferences on every access, so a change of teenager mode shows up the next time a
    // view reads it.
    private val teenagersModelIsOpen: Boolean get() = getSpValue("teenagers_model_is_open", false)


    companion object {
        private const val PAGE_ID = "myPage"
        fun newInstance() = UserFragment()
    }

    override fun viewModelClass(): Class<UserViewModel> = UserViewModel::class.java

    override fun layoutRes(): Int = R.layout.fragment_user

    // Visibility here is set once per view creation, so toggling teenager mode or the short video
    // module takes effect only when the view is rebuilt.
    override fun initView() {
        llVipPackageContainer.visibility =
            if (teenagersModelIsOpen) View.GONE else View.VISIBLE
        tvSwitchLanguageToText.text =
            if (getUserLanguage() == "uy") {
                "切换为汉语"
            } else {
                "\u0626\u06c7\u064a\u063a\u06c7\u0631\u062a\u0649\u0644\u0649\u06af\u06d5 \u0626\u0627\u0644\u0645\u0627\u0634\u062a\u06c7\u0631\u06c7\u0634"
            }
        // The title height is zero until the first layout pass, so the margin is set in a posted
        // block; with a 56 px title and 20 dp at density 2 the top margin becomes 56 + 40 = 96 px.
        titleUserNormal.post {
            ivVipUserBg.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = titleUserNormal.height + 20f.dpToPx().toInt()
            }
        }
        // The guess-you-like label, its page-state container and its list all share one condition,
        // so they always appear or hide together.
        tvGuessYouLikeText.visibility =
            if (getEnableShortVideoModule() && !teenagersModelIsOpen) {
                View.VISIBLE
            } else {
                View.GONE
            }
        flLoadPageStateContainer.visibility =
            if (getEnableShortVideoModule() && !teenagersModelIsOpen) {
                View.VISIBLE
            } else {
                View.GONE
            }
        rvGuessYouLikeList.visibility =
            if (getEnableShortVideoModule() && !teenagersModelIsOpen) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // A logged-in user gets placeholder names and a data fetch from here; a guest gets the
        // default header.
        setupUserUI(isLogin())

        // Tapping a recommended item opens the player with this page id and a source string joined
        // from the template's instance name and position, for example "banner_3".
        adapter = RecommendListAdapter(
            arrayListOf(
                MediaStaggeredProvider(
                    { mediaInfo, templateReportData ->
                        PlayActivity.startActivity(
                            context,
                            mediaInfo.id,
                            null,
                            PAGE_ID,
                            "${templateReportData.instanceName}_${templateReportData.position}",
                            mediaInfo.id
                        )
                    },
                    PAGE_ID,
                    radius = 14f
                )
            )
        ).apply {
            // Next pages are requested through the view model and arrive through
            // recommendMorePageData and loadMoreStatus.
            setOnLoadMoreListener {
                mViewModel.fetchMorePageRecommendDataList()
            }
        }
        rvGuessYouLikeList.adapter = adapter
        rvGuessYouLikeList.addItemDecoration(StaggeredItemAverageSpaceDecoration())
    }

    override fun initListener() {
        // Consumes clicks on the scrolled title bar
        titleUserScroll.singleClick { }

        // While the scrolled title is mostly transparent (alpha 0.3 or less) a tap here switches
        // language instead of picking an avatar and returns early; the same threshold guards the
        // scrolled name and switch-language views below.
        ivScrollUserHeadPic.singleClick {
            val alpha = titleUserScroll.alpha
            if (alpha <= 0.3f) {
                handleLanguageSwitch()
                return@singleClick
            }
            if (isLogin()) {
                imageSelectHelper.doLaunchChoosePic()
            } else {
                LoginActivity.startActivity(context)
            }
        }
        // The full header avatar has no opacity check: logged in opens the picker, otherwise the
        // login screen.
        ivUserHeadPic.singleClick {
            if (isLogin()) {
                imageSelectHelper.doLaunchChoosePic()
            } else {
                LoginActivity.startActivity(context)
            }
        }

        // Only acts once the scrolled title is more than 30 percent opaque; below that, the
        // scrolled avatar and name handle the switch instead.
        ivScrollSwitchLanguage.singleClick {
            val alpha = titleUserScroll.alpha
            if (alpha > 0.3f) {
                handleLanguageSwitch()
            }
        }

        tvScrollUserName.singleClick {
            val alpha = titleUserScroll.alpha
            if (alpha <= 0.3f) {
                handleLanguageSwitch()
                return@singleClick
            }

            // Passes the nickname currently shown so the edit screen can start from it.
            ModifyNicknameActivity.startActivity(
                context,
                tvUserName.text.toString()
            )
        }
        tvUserName.singleClick {
            ModifyNicknameActivity.startActivity(
                context,
                tvUserName.text.toString()
            )
        }

        // Both title bars carry a message icon, and each opens the message center.
        arrayOf(
            ivNormalMsg,
            ivScrollMsg
        ).forEach {
            it.singleClick {
                MessageCenterActivity.startActivity(context)
            }
        }

        // Opacity follows scroll offset over the distance from the title's bottom to the function
        // row: with the row at 400 px and a 100 px title, scrollY 90 gives 90 / 300 = 0.3, so the
        // normal title is 0.7 opaque and the scrolled one 0.3.
        cslUserInfoContainer.setOnVerticalScrollChangeListener { _, scrollY, _, _ ->
            val alphaPercent = scrollY.toFloat() /
                    (llUserFuncContainer.top - titleUserNormal.height)
            titleUserNormal.alpha = 1 - alphaPercent
            titleUserScroll.alpha = alphaPercent
        }
        arrayOf(
            ivScrollSetting,
            ivNormalSetting
        ).forEach {
            it.singleClick {
                SettingActivity.startActivity(context)
            }
        }
        llUserTopRankContainer.singleClick {
            ReportDataHelper.reportEvent("eventClick", ClickReportData("用户排行榜"))
            RankActivity.startActivity(context)
        }

        // With the short video module off, a bus message asks the host to switch to its VIP tab
        // and no activity starts; otherwise the VIP page opens with this page id and fixed source
        // arguments.
        llNotVipInfoContainer.singleClick {
            if(!getEnableShortVideoModule()) {
                LiveEventBus.get("switch_to_vip_tab", Boolean::class.javaObjectType).post(true)
                return@singleClick
            }
            VipActivity.startActivity(context, -1, PAGE_ID, null, null, "self", "0", "1")
        }
        // The expiry row and the more-packages button reuse the not-VIP container's click, so they
        // follow the same module check.
        llVipInvalidDate.singleClick {
            llNotVipInfoContainer.performClick()
        }
        llMoreVipPackage.singleClick {
            llNotVipInfoContainer.performClick()
        }

        llUserCustomerServiceContainer.singleClick {
            ReportDataHelper.reportEvent("eventClick", ClickReportData("我的客服"))
            SadaApplication.wxApi.requestWeChatCustomerService()
        }
        llUserPayContainer.singleClick {
            ReportDataHelper.reportEvent("eventClick", ClickReportData("消费记录"))
            PayRecordActivity.startActivity(context)
        }
        // A preset duration stops playback with isCustom false; choosing the custom option opens a
        // second dialog whose choice passes true.
        llUserTimingContainer.singleClick {
            val chooseTimeOffDialog = ChooseTimeOffDialogFragment.newInstance()
                .apply {
                    onCustomTimeOffClickListener = {
                        showCustomTimeOffDialog()
                    }
                    onChooseTimeToOff = {
                        stopPlayManager(it, false)
                    }
                }
            chooseTimeOffDialog.show(childFragmentManager)
        }

    }

    // Flips the stored language between "uy" and "zh", where any value other than "uy" becomes
    // "uy", then restarts from the splash screen with a flag set and finishes the host activity so
    // every screen is rebuilt in the new language.
    private fun handleLanguageSwitch() {
        putSpValue(
            "user_language_key",
            if (getUserLanguage() == "uy") {
                "zh"
            } else {
                "uy"
            }
        )
        startActivity(
            Intent(context, SplashActivity::class.java)
                .putExtra("isReportEventLaSwitching", true)
        )
        (context as? Activity)?.finish()
    }

    // Shown from the preset dialog's custom option; its chosen time goes to stopPlayManager marked
    // as custom.
    private fun showCustomTimeOffDialog() {
        CustomTimeOffDialogFragment.newInstance()
            .apply {
                onChooseTimeToOff = {
                    stopPlayManager(it, true)
                }
            }.show(childFragmentManager)
    }

    // Forwards the chosen duration and whether it came from the custom dialog to PlayManager.
    private fun stopPlayManager(time: Int, isCustom: Boolean) {
        PlayManager.stopByTimedOff(time, isCustom)
    }

    // User info is only requested while logged in; recommendations only when the short video
    // module is on; VIP packages and the ranking flag always load.
    override fun initData() {
        if (isLogin()) {
            mViewModel.fetchUserInfo()
        }
        if (getEnableShortVideoModule()) {
            mViewModel.fetchFirstPageRecommendDataList()
        }
        mViewModel.fetchSadaVipPackageInfo()
        mViewModel.fetchNeedShowTopRank()
    }

    override fun initObserver() {
        // The normal and scrolled title bars each have an unread dot, and both track the same
        // flag.
        UnreadMessageHelper.haveUnreadMessage.observe(this) { haveUnreadMessage ->
            arrayOf(
                viewNormalUnreadDot,
                viewScrollUnreadDot
            ).forEach {
                it.visibility = if (haveUnreadMessage) View.VISIBLE else View.GONE
            }
        }

        imageSelectHelper.selectPicImagePath.observe(this) {
            mViewModel.fetchModifyHeadPic(it)
        }

        // Login and logout both come through here, so the header is reset and, on login, data is
        // fetched again.
        LiveEventBus.get("user_login_state_changed", Boolean::class.javaObjectType).observe(this) {
            setupUserUI(it)
        }
        // Binding WeChat or editing the profile elsewhere refreshes the user info shown here.
        arrayOf("bind_wechat_success", "user_info_update").forEach { busKey ->
            LiveEventBus.get(busKey, Boolean::class.javaObjectType).observe(this) {
                mViewModel.fetchUserInfo()
            }
        }
        // Only payments whose payFor() result is "1" refresh user info; other payments are ignored
        // here.
        LiveEventBus.get("sada_pay_success", String::class.java).observe(this) {
            if (it.payFor() == "1") {
                mViewModel.fetchUserInfo()
            }
        }

        // With the ranking entry shown the function row uses 10 dp side padding, otherwise 40 dp,
        // and the entry and its spacer show or hide together.
        mViewModel.needShowTopRank.observe(this) { needShowTopRank ->
            llUserFuncContainer.setPadding(
                if (needShowTopRank) 10f.dpToPx().toInt() else 40f.dpToPx().toInt(),
                llUserFuncContainer.paddingTop,
                if (needShowTopRank) 10f.dpToPx().toInt() else 40f.dpToPx().toInt(),
                llUserFuncContainer.paddingBottom
            )
            arrayOf(
                llUserTopRankContainer, spaceTopRank
            ).forEach { view ->
                view.visibility = if (needShowTopRank) View.VISIBLE else View.GONE
            }
        }

        // Responses arriving after logout are dropped, so the guest header set by setupUserUI is
        // not overwritten.
        mViewModel.userInfo.observe(this) { userInfo ->
            if (!isLogin()) {
                return@observe
            }
            // Members get the VIP background in both the full header and the scrolled title bar;
            // others get the plain ones.
            val userInfoBg = if (userInfo.isMember) {
                R.drawable.bg_vip_user_info
            } else {
                R.drawable.bg_user_info
            }
            val userInfoBgSmall = if (userInfo.isMember) {
                R.drawable.bg_vip_user_info_small
            } else {
                R.drawable.bg_user_info_small
            }

            ivUserInfoBg.setImageResource(userInfoBg)
            titleUserScroll.setBackgroundResource(userInfoBgSmall)

            ivVipUserBg.visibility = if (userInfo.isMember) View.VISIBLE else View.INVISIBLE

            // One circle-cropped option set with a default placeholder loads the avatar into both
            // the header and the scrolled title.
            ImageOptions().apply {
                setCircleCrop(true)
                setPlaceholder(R.drawable.ic_user_head_pic_default)
            }.let { imageOptions ->
                arrayOf(ivUserHeadPic, ivScrollUserHeadPic).forEach {
                    it.loadImage(userInfo.headPicUrl, imageOptions)
                }
            }

            tvUserName.text = userInfo.nickname
            tvScrollUserName.text = userInfo.nickname
            // Reads the teenager flag again at update time, so the member state row stays hidden
            // in teenager mode.
            llVipStateContainer.visibility =
                if (getSpValue("teenagers_model_is_open", false)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            llNotVipInfoContainer.visibility = if (userInfo.isMember) View.GONE else View.VISIBLE
            llVipInvalidDate.visibility = if (userInfo.isMember) View.VISIBLE else View.GONE
            // For members the expiry text is formatted from the localized string; with "uy" the
            // right-hand label is also shown, otherwise it is hidden and the text gets a "SADA"
            // prefix.
            if (userInfo.isMember) {
                if (getUserLanguage() == "uy") {
                    tvVipInvalidDateRight.visibility = View.VISIBLE
                    tvVipInvalidDateLeft.text = String.format(
                        context.getStringCompat(R.string.sada_vip_invalid_date_text),
                        userInfo.memberExpireTime
                    )
                } else {
                    tvVipInvalidDateRight.visibility = View.GONE
                    tvVipInvalidDateLeft.text = "SADA" + String.format(
                        context.getStringCompat(R.string.sada_vip_invalid_date_text),
                        userInfo.memberExpireTime
                    )
                }

            }
        }

        // Packages scroll horizontally in one row.
        rvVipPackage.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        vipPackageAdapter = object :
            BaseQuickAdapter<VipPackageInfo, BaseViewHolder>(
                R.layout.list_item_vip_package,
                arrayListOf()
            ) {
            // Binds one package card; the duration label is hidden for type -1, and its text comes
            // from the type and day count.
            override fun convert(holder: BaseViewHolder, item: VipPackageInfo) {
                holder.itemView.apply {
                    tvPrice.text = item.money
                    tvVipPackageName.text = item.name
                    tvTime.visibility = if (item.type == -1) View.GONE else View.VISIBLE
                    tvTime.text = item.type.getVipPackageType(item.buyVipDayCount)
                    ivDiscountInTime.visibility =
                        if (item.discountInTime) View.VISIBLE else View.GONE
                    // The per-day badge shows only when there is no time-limited discount, a
                    // per-day price is present and isEveryday is true; a package with perDayMoney
                    // "0.5" and those flags gets the localized label followed by "¥0.5".
                    tvCornerMask.visibility =
                        if (item.discountInTime || item.perDayMoney.isEmpty() || !item.isEveryday) View.GONE else View.VISIBLE
                    if (tvCornerMask.visibility == View.VISIBLE) {
                        tvCornerMask.text =
                            "${tvCornerMask.context.getStringCompat(R.string.how_much_money_per_day_text)} ¥${item.perDayMoney}"
                    }
                }
            }
        }
        rvVipPackage.adapter = vipPackageAdapter
        // Tapping a package sends guests to login; logged-in users start an order for that package
        // id with fixed source arguments.
        vipPackageAdapter.setOnItemClickListener { _, _, position ->
            val vipPackageInfo = vipPackageAdapter.data[position]
            context?.let {
                if (!isLogin()) {
                    LoginActivity.startActivity(it)
                    return@setOnItemClickListener
                }
                mViewModel.fetchCreateOrder(
                    vipPackageInfo.id.toString(),
                    "1",
                    "self",
                    false,
                    "0",
                    "1"
                )
            }
        }
        // Whether the package list is scrolled to its last item
        var scrollIsRightEnd = false
        // Updated on every scroll and layout; the flag is true only while the last package is
        // fully visible.
        rvVipPackage.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                layoutManager?.apply {
                    scrollIsRightEnd = findLastCompletelyVisibleItemPosition() == itemCount - 1
                }
            }
        })
        // Swiping further left at the end of the list opens the VIP page
        rvVipPackage.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            private val gestureDetector: GestureDetectorCompat = GestureDetectorCompat(
                rvVipPackage.context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // distanceX is the previous x minus the current x, so above 30 means the
                    // pointer moved more than 30 px toward smaller x since the last callback; with
                    // the list at its end this triggers the not-VIP container's click, and it can
                    // fire on several callbacks of one drag.
                    override fun onScroll(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        distanceX: Float,
                        distanceY: Float
                    ): Boolean {
                        if (scrollIsRightEnd) {
                            if (distanceX > 30) {
                                llNotVipInfoContainer.performClick()
                            }
                        }
                        return false
                    }
                }
            )

            // The detector only observes events; returning false leaves normal scrolling and item
            // clicks to the RecyclerView.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(e)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

        })

        // Each package response replaces the whole list.
        mViewModel.sadaVipPackageInfo.observe(this) {
            vipPackageAdapter.setList(it)
        }

        // A first page replaces the recommendations and later pages are appended, so pull order
        // decides the list order.
        mViewModel.recommendFirstPageData.observe(this) {
            adapter.setList(it)
        }
        mViewModel.recommendMorePageData.observe(this) {
            adapter.addData(it)
        }
        mViewModel.loadMoreStatus.observe(this) {
            adapter.setLoadMoreStatus(it)
        }
    }

    // Asks the base fragment to inject a loading view into the container given below.
    override fun needInjectLoadingView() = true

    override fun providePageStateContainer(): View = flLoadPageStateContainer

    // Both the state container and its parent are hidden once the page loads.
    override fun onPageLoadSuccess() {
        (flLoadPageStateContainer.parent as View).visibility = View.GONE
        flLoadPageStateContainer.visibility = View.GONE
    }

    // A retry after a load error requests the first recommendation page again.
    override fun pageStateErrorRetryAction() {
        mViewModel.fetchFirstPageRecommendDataList()
    }

    // Each return to this tab forces dark status bar mode, refreshes the unread-message flag and
    // starts page timing.
    override fun onResume() {
        super.onResume()
        (context as? BaseVmActivity<*>)?.changeStatusBarDarkMode(true)
        UnreadMessageHelper.updateUnreadMessageState()
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    // Ends page timing and sends a page-visit record with this page's id, its entry time from
    // pageInTime and the current time in milliseconds as the leave time.
    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        ReportDataHelper.reportEvent(
            "eventPageVisit",
            PageLeaveReportData(
                PAGE_ID,
                "我的",
                pageInTime.toString(),
                "${System.currentTimeMillis()}",
                "mainPage",
                "0",
                "0",
                "0"
            )
        )
    }

    // On login the names show "--" until fetchUserInfo responds through the userInfo observer; on
    // logout the header returns to defaults and the member state row is hidden.
    private fun setupUserUI(isLogin: Boolean) {
        if (isLogin) {
            tvUserName.text = "--"
            tvScrollUserName.text = "--"
            initData()
        } else {
            ivUserInfoBg.setImageResource(R.drawable.bg_user_info)
            titleUserScroll.setBackgroundResource(R.drawable.bg_user_info_small)

            ivVipUserBg.visibility = View.INVISIBLE

            ivUserHeadPic.setImageResource(R.drawable.ic_user_head_pic_default)
            ivScrollUserHeadPic.setImageResource(R.drawable.ic_user_head_pic_default)

            llVipStateContainer.visibility = View.GONE
            tvUserName.text = getString(R.string.not_login_text)
            tvScrollUserName.text = getString(R.string.not_login_text)
        }
    }

}
