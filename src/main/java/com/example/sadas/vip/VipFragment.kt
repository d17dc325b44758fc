/*
 * Shows a list of membership packages that the user can buy, tracks which one is selected, and
 * starts a paid order for that package. initView builds the UI, initData loads the package list,
 * initListener wires the clicks and the scroll effect, and initObserver reacts to the loaded list
 * and to payment events from LiveEventBus. The only selection state is the isSelected flag on each
 * VipPackageInfo in adapter.data, and updateSelectVipPackage keeps exactly one flag set. The
 * layout depends on the host: inside VipActivity the fragment shows a back button and titles, and
 * elsewhere it hides them. PAGE_ID is set during initView and later tagged onto page start, page
 * end and visit reports.
 */
package com.example.sadas.vip

import android.animation.Animator
import com.example.sadas.api.VIP_SERVICE_POLICY_URL
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.brvah.adapter.VipPackageAdapter
import com.example.sadas.dialog.PayRetentionDialogFragment
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.ext.buildVipPolicySpannableString
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.makeInfiniteScaleAnimator
import com.example.sadas.ext.payFor
import com.example.sadas.ext.payFrom
import com.example.sadas.ext.setBold
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.store.isLogin
import com.example.sadas.store.userLanguage
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.ui.web.WebActivity
import com.example.sadas.view.FitImmersionBarLayout
import com.example.sadas.view.SadaTextView
import com.example.sadas.vip.viewmodel.VipViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

class VipFragment : BaseVmFragment<VipViewModel>() {
    private lateinit var adapter: VipPackageAdapter
    /**
     * Kept so that onDestroyView can cancel the endless animation once the views are gone.
     */
    private var scaleAnimator: Animator? = null

    /**
     * Assigned in initView before onResume and onPause read it for reporting.
     */
    private var PAGE_ID: String = ""

    override fun layoutRes(): Int = R.layout.fragment_vip

    override fun needInjectLoadingView(): Boolean = true

    override fun viewModelClass(): Class<VipViewModel> = VipViewModel::class.java

    override fun initView() {
        // The two spacers are shown only when userLanguage equals "uy" and are removed from layout
        // for every other value.
        if (userLanguage == "uy") {
            requireView().findViewById<Space>(R.id.space1).visibility = View.VISIBLE
            requireView().findViewById<Space>(R.id.space2).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Space>(R.id.space1).visibility = View.GONE
            requireView().findViewById<Space>(R.id.space2).visibility = View.GONE
        }
        // The same host check also picks the visibility of the title bar below.
        PAGE_ID = if (context is VipActivity) "sadaVipPage" else "backVipPage"

        // 是VipActivity才能返回
        if (context is VipActivity) {
            // Outside VipActivity, titleSpace is GONE, while the back button and titles are
            // INVISIBLE so they still take up layout space.
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            requireView().findViewById<SadaTextView>(R.id.tvTitle1).visibility = View.VISIBLE
            requireView().findViewById<SadaTextView>(R.id.tvTitle2).visibility = View.VISIBLE
            requireView().findViewById<FitImmersionBarLayout>(R.id.titleSpace).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FitImmersionBarLayout>(R.id.titleSpace).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.INVISIBLE
            requireView().findViewById<SadaTextView>(R.id.tvTitle1).visibility = View.INVISIBLE
            requireView().findViewById<SadaTextView>(R.id.tvTitle2).visibility = View.INVISIBLE
        }

        /*
        隐私协议那块
         */
        // 需要添加这个，才可以点击
        requireView().findViewById<SadaTextView>(R.id.tvVipServicePolicyText).movementMethod =
            LinkMovementMethod.getInstance()
        // 将富文本添加上去
        requireView().findViewById<SadaTextView>(R.id.tvVipServicePolicyText).text = context?.buildVipPolicySpannableString(
            R.string.read_vip_service_policy_text, R.color.text_color_five
        )
        // 去掉点击时的高亮背景
        requireView().findViewById<SadaTextView>(R.id.tvVipServicePolicyText).highlightColor = Color.TRANSPARENT


        // Item clicks and the initial selection in initObserver both go through
        // updateSelectVipPackage, so there is only one place that changes the selection.
        adapter = VipPackageAdapter().apply {
            setOnVipPackageClickListener {
                updateSelectVipPackage(it)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvVipPackage).adapter = adapter

        val clContainer = requireView().findViewById<ConstraintLayout>(R.id.clBuyContainer)
        // The animator is started once here and runs until onDestroyView cancels it.
        scaleAnimator = clContainer.makeInfiniteScaleAnimator()
        scaleAnimator!!.start()

        // 加粗
        requireView().findViewById<SadaTextView>(R.id.tvConfirmVipPolicy).setBold()
    }

    /**
     * Also called by pageStateErrorRetryAction, so a retry reloads the whole package list.
     */
    override fun initData() {
        mViewModel.fetchVipPackageList()
    }

    /**
     * The scroll listener cross-fades the two title bars. total is rvVipPackage.top minus the
     * height of titleSpace2. For example, with top 600 and height 100, total is 500, and at
     * scrollY 250 the ratio is 0.5, so both bars have alpha 0.5. At scrollY 0, titleSpace is fully
     * opaque and titleSpace2 is transparent.
     */
    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivBack).singleClick {
            (context as? Activity)?.finish()
        }
        // Opens the service policy in WebActivity, with the localized policy name as the page
        // title.
        requireView().findViewById<LinearLayout>(R.id.llVipServicePolicyContainer).singleClick {
            WebActivity.startActivity(
                context,
                VIP_SERVICE_POLICY_URL, context.getStringCompat(R.string.vip_service_policy_text)
            )
        }
        // If the user is not logged in, this opens login instead of ordering. If no package is
        // selected, the click does nothing. Missing arguments fall back to "self" for pay-from and
        // "0" for target name and video index.
        requireView().findViewById<ConstraintLayout>(R.id.clBuyContainer).singleClick {
            context?.let {
                if (isLogin()) {
                    val selectedVipPackage = adapter.data.firstOrNull { it.isSelected } ?: return@singleClick
                    mViewModel.fetchCreateOrder(
                        selectedVipPackage.id.toString(), "1",
                        arguments?.getString(PAY_FROM_KEY) ?: "self",
                        false,arguments?.getString(TARGET_NAME_KEY) ?: "0",arguments?.getString(VIDEO_INDEX_KEY) ?: "0"
                    )
                } else {
                    LoginActivity.startActivity(it)
                }
            }
        }

        /*
        折叠动画
         */
        requireView().findViewById<ConsecutiveScrollerLayout>(R.id.cslContainer)
            .setOnVerticalScrollChangeListener { _, scrollY, _, _ ->
                // 滑动总长度
                val total =
                    requireView().findViewById<RecyclerView>(R.id.rvVipPackage).top - requireView().findViewById<FitImmersionBarLayout>(
                        R.id.titleSpace2
                    ).height
                // 获取滑动距离和总长度的占比
                val ratio = scrollY.toFloat() / total
                // 正面的标题，渐变消失
                requireView().findViewById<FitImmersionBarLayout>(R.id.titleSpace).alpha = 1 - ratio
                // 缩小到上面标题的标题，渐变显示
                requireView().findViewById<FitImmersionBarLayout>(R.id.titleSpace2).alpha = ratio
            }
    }

    /**
     * The list arrives after fetchVipPackageList. The adapter gets the list first, so that
     * updateSelectVipPackage can find the items by index.
     */
    override fun initObserver() {
        mViewModel.vipPackageList.observe(this) {
            adapter.setList(it)
            // 拿到传递进来的值，如果没有传值进来，或者值不对，就选第一个
            val selectId = arguments?.getInt(SELECT_VIP_PACKAGE_ID_KEY)
            // The package whose id matches the argument is chosen, and otherwise the first item is
            // used. An empty list selects nothing and leaves the pay amount unchanged.
            val vipPackage = it.firstOrNull { it.id == selectId } ?: it.firstOrNull()
            vipPackage?.let { it -> updateSelectVipPackage(vipPackage) }
        }

        // When payFor() returns "1", a PaySuccessRunnable is posted only if the host is
        // VipActivity, so it runs on the main thread after the current message. Any other payFor()
        // value shows a success toast on the top activity instead.
        LiveEventBus.get("sada_pay_success", String::class.java).observe(this) {
            if (it.payFor() == "1") {
                if (context is VipActivity)
                    requireView().findViewById<RecyclerView>(R.id.rvVipPackage).post(PaySuccessRunnable(this))
            } else { // 不是vip，提示支付成功
                SadaActivityManager.topActivity?.let { it1 ->
                    it1.showToast(
                        R.string.pay_success_text
                    )
                }

            }
        }

        // This event closes the screen only when the fragment is hosted by VipActivity.
        LiveEventBus.get("dismiss_buy_vip_success_dialog", Boolean::class.javaObjectType).observe(this) {
            if (context is VipActivity) {
                (context as? Activity)?.finish()
            }
        }

        // 对于支付失败和支付取消的统一处理，需要弹出挽留弹窗
        val payErrorEventList = arrayOf(
            "sada_pay_cancel",
            "sada_pay_failed"
        )
        // Cancel and failure events share one handler. Only events whose payFrom() is "self" open
        // the retention dialog, and "self" is the default this fragment sends to fetchCreateOrder.
        payErrorEventList.forEach { channel ->
            LiveEventBus.get(channel, String::class.java).observe(this) {
                // 只处理从本页面发起的支付
                if (it.payFrom() == "self") {
                    // 显示支付挽留弹窗
                    val dialog = PayRetentionDialogFragment.newInstance().apply {
                        // Continuing to pay clicks the buy container again, so the login and
                        // selection checks run again before a new order.
                        setOnContinuePayClickListener {
                            this@VipFragment.requireView().findViewById<ConstraintLayout>(R.id.clBuyContainer).performClick()
                        }
                    }
                    // Using childFragmentManager ties the dialog to this fragment rather than to
                    // the activity.
                    dialog.show(childFragmentManager)
                }
            }
        }
    }

    /**
     * 更新被选中的会员
     *
     * @param selectedVipPackage 被选中的会员
     */
    private fun updateSelectVipPackage(selectedVipPackage: VipPackageInfo) {
        // Re-clicking the current package changes nothing, which avoids a needless redraw and
        // keeps a single selected item.
        if (selectedVipPackage.isSelected) return // 就不用其他操作了

        // 更新之前，把之前的改为不选
        adapter.data.firstOrNull { it.isSelected }?.let {
            // The old item is cleared and redrawn first, so for a moment no item is selected and
            // never two.
            it.isSelected = false
            adapter.notifyItemChanged(adapter.data.indexOf(it))
        }
        selectedVipPackage.isSelected = true
        // The item is located by indexOf in adapter.data, so the package must be one of the
        // adapter's own objects.
        adapter.notifyItemChanged(adapter.data.indexOf(selectedVipPackage))

        // 把按钮对应的支付金额设置
        requireView().findViewById<TextView>(R.id.tvPayMoney).text = selectedVipPackage.money
    }

    /**
     * The status bar is switched to dark mode only when the host is a BaseVmActivity. Page timing
     * starts here and ends in onPause.
     */
    override fun onResume() {
        super.onResume()
        (context as? BaseVmActivity<*>)?.changeStatusBarDarkMode(true)
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    /**
     * Each pause sends a visit report with the entry time from getPageInTime and the current time
     * as the leave time. Source ids that are not in the arguments are sent as "0".
     */
    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)

        val pageLeaveReportData = PageLeaveReportData(
            PAGE_ID,
            "会员页",
            pageInTime.toString(),
            System.currentTimeMillis().toString(),
            arguments?.getString(FROM_PAGE_ID_KEY) ?: "0",
            "0",
            arguments?.getString(FROM_VIDEO_ID_KEY) ?: "0",
            arguments?.getString(FROM_AUDIO_ID_KEY) ?: "0",
        )

        ReportDataHelper.reportEvent("eventPageVisit", pageLeaveReportData)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Because the animator repeats without end, it would keep running on the detached buy
        // container if it were not cancelled.
        scaleAnimator?.cancel()
    }

    override fun providePageStateContainer(): View {
        // Returns the view that holds the page-state views. Because needInjectLoadingView returns
        // true, loading and error states appear there.
        return requireView().findViewById<ConstraintLayout>(R.id.clVipInfoContainer)
    }

    override fun pageStateErrorRetryAction() {
        initData()
    }

    companion object {
        /**
         * These keys are written by newInstance and read back from arguments across the fragment.
         */
        private const val SELECT_VIP_PACKAGE_ID_KEY = "select_vip_package_id_key"
        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_VIDEO_ID_KEY = "from_video_id_key"
        private const val FROM_AUDIO_ID_KEY = "from_audio_id_key"
        private const val PAY_FROM_KEY = "pay_from_key"
        private const val TARGET_NAME_KEY = "target_name_key"
        private const val VIDEO_INDEX_KEY = "video_index_key"

        /**
         * 创建自身
         *
         * @param selectVipPackageId 被选中的会员包
         * @param fromPageId         从哪个页面来的
         * @param fromVideoId        从哪个视频来的
         * @param fromAudioId        从哪个音频来的
         */
        fun newInstance(
            selectVipPackageId: Int,
            fromPageId: String?,
            fromVideoId: String?,
            fromAudioId: String?,
            payFrom: String?,
            targetName: String?,
            videoIndex: String?,

            ) = VipFragment().apply {
            // Storing the values in the arguments Bundle lets Android restore them when it
            // recreates the fragment. The package id is stored as an Int and read back with getInt
            // in initObserver.
            arguments = Bundle().apply {
                putInt(SELECT_VIP_PACKAGE_ID_KEY, selectVipPackageId)
                putString(FROM_PAGE_ID_KEY, fromPageId)
                putString(FROM_VIDEO_ID_KEY, fromVideoId)
                putString(FROM_AUDIO_ID_KEY, fromAudioId)
                putString(PAY_FROM_KEY, payFrom)
                putString(TARGET_NAME_KEY, targetName)
                putString(VIDEO_INDEX_KEY, videoIndex)
            }
        }
    }
}
