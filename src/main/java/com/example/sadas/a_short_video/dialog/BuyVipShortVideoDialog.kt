/*
 * Bottom-sheet dialog that lets the viewer buy either a VIP package from a list or a single
 * episode of a short video, and then creates the matching order. The values stored by newInstance
 * supply the video, episode, target name and index. initData asks the view model for the packages
 * and the price, and the observers fill the list, preselect the first package and show the prices.
 * Selection is held in two places, the isSelected flag on adapter items and the selected state of
 * llSingleBuy, and updateSelectBuyInfo keeps the two exclusive. Payment results arrive over the
 * event bus: success dismisses the dialog, while cancel or failure offers a retention dialog.
 */
package com.example.sadas.a_short_video.dialog

import android.animation.Animator
import com.example.sadas.api.VIP_SERVICE_POLICY_URL
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_short_video.viewmodel.BuyVipShortVideoViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.brvah.adapter.VipPackageAdapter
import com.example.sadas.dialog.PayRetentionDialogFragment
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.ext.buildVipPolicySpannableString
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.makeInfiniteScaleAnimator
import com.example.sadas.ext.payFor
import com.example.sadas.ext.payFrom
import com.example.sadas.ext.setBold
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.PayReportData
import com.example.sadas.ui.web.WebActivity
import com.example.sadas.utils.Bus
import com.example.sadas.view.SadaTextView
import com.example.sadas.vip.VipActivity
import com.jeremyliao.liveeventbus.LiveEventBus

class BuyVipShortVideoDialog : BaseVmDialogFragment<BuyVipShortVideoViewModel>() {

    /**
     * Pulsing scale animation on the buy button, started in initView and cancelled in
     * onDestroyView.
     */
    private var scaleAnimator: Animator? = null
    /**
     * Assigned in initView; the click handlers, observers, updateSelectBuyInfo and onDismiss all
     * read adapter.data, so they assume initView has already run.
     */
    private lateinit var adapter: VipPackageAdapter


    override fun initView() {
        // LinkMovementMethod makes the clickable spans in the policy text respond to taps, and the
        // transparent highlightColor below stops a tapped span from drawing a background.
        requireView().findViewById<SadaTextView>(R.id.tvVipServicePolicyText)
            .movementMethod = LinkMovementMethod.getInstance()
        // With no context attached, the text is set to null.
        requireView().findViewById<SadaTextView>(R.id.tvVipServicePolicyText).text =
            context?.let {
                it.buildVipPolicySpannableString(
                    R.string.read_vip_service_policy_text, R.color.text_color_five
                )
            }
        requireView().findViewById<SadaTextView>(R.id.tvVipServicePolicyText).highlightColor =
            Color.TRANSPARENT

        // Tapping a package passes it with selectSingleBuy false, which clears the single-episode
        // choice and the previously selected package.
        adapter = VipPackageAdapter().apply {
            onVipPackageClickListener = {
                updateSelectBuyInfo(it, false)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvVipPackageList).adapter = adapter

        scaleAnimator = makeInfiniteScaleAnimator(requireView().findViewById(R.id.clBuyContainer))
        scaleAnimator!!.start()
        requireView().findViewById<SadaTextView>(R.id.tvConfirmVipPolicy).setBold()
    }

    override fun initData() {
        // A missing video id is sent as an empty string; the same call serves as the error retry
        // action.
        mViewModel.fetchBuyInfoList(arguments?.getString(VIDEO_ID_KEY) ?: "")
    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.llMoreVipPackage).singleClick {
            // Missing target name and index default to "0", matching the defaults used by the
            // order and report calls.
            VipActivity.startActivity(
                context,
                -1,
                PAGE_ID,
                arguments?.getString(VIDEO_ID_KEY),
                null,
                "video",
                arguments?.getString(TARGET_NAME_KEY) ?: "0",
                arguments?.getString(VIDEO_INDEX_KEY) ?: "0"
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.llSingleBuy).singleClick {
            // A null package with selectSingleBuy true clears any selected package, so the buy
            // button takes the episode branch.
            updateSelectBuyInfo(null, selectSingleBuy = true)
        }
        requireView().findViewById<ConstraintLayout>(R.id.llBunchBuy).singleClick {
            // The price handed on is the text currently in tvSingleMoney1, so it is empty until
            // the videoBuyInfo observer has written it.
            BunchBuyShortVideoDialogFragment.newInstance(
                arguments?.getString(VIDEO_ID_KEY) ?: "",
                mViewModel.videoBuyInfo.value?.videoPoster ?: "",
                arguments?.getString(FROM_SUB_EPISODE_VIDEO_ID_KEY) ?: "",
                requireView().findViewById<TextView>(R.id.tvSingleMoney1).text.toString(),
                arguments?.getString(TARGET_NAME_KEY) ?: "0",
            ).show(childFragmentManager)
        }
        requireView().findViewById<LinearLayout>(R.id.llVipServicePolicyContainer).singleClick {
            WebActivity.startActivity(
                context,
                VIP_SERVICE_POLICY_URL,
                getStringCompat(context, R.string.vip_service_policy_text)
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.clBuyContainer).singleClick {
            // A selected package creates an order of type "1" with the package id. Otherwise an
            // order of type "3" is created with the episode id. If there is no selection and no
            // episode argument, the tap does nothing.
            val vipPackage = adapter.data.firstOrNull { it.isSelected }
            if (vipPackage != null) {
                mViewModel.fetchCreateOrder(
                    vipPackage.id.toString(), "1", "video",
                    false,
                    arguments?.getString(TARGET_NAME_KEY) ?: "0",
                    arguments?.getString(VIDEO_INDEX_KEY) ?: "0",
                )
            } else {
                arguments?.getString(FROM_SUB_EPISODE_VIDEO_ID_KEY)?.let { id ->
                    mViewModel.fetchCreateOrder(
                        id, "3", "video",
                        true,
                        arguments?.getString(TARGET_NAME_KEY) ?: "0",
                        arguments?.getString(VIDEO_INDEX_KEY) ?: "0",
                    )
                }
            }
        }
    }

    override fun initObserver() {
        // Each new list replaces the adapter data and preselects its first item; an empty list
        // yields null, so nothing is selected and tvPayMoney keeps its text.
        mViewModel.vipPackageList.observe(this) {
            adapter.setList(it)
            updateSelectBuyInfo(it.firstOrNull(), false)
        }
        mViewModel.videoBuyInfo.observe(this) {
            // Both price views show the same per-episode price; tvSingleMoney1 is also read by the
            // bunch-buy click.
            requireView().findViewById<TextView>(R.id.tvSingleMoney).text = it.perEpisodePrice
            requireView().findViewById<TextView>(R.id.tvSingleMoney1).text = it.perEpisodePrice
        }
        Bus.LiveEventBus<String>("sada_pay_success").observe(this) { result ->
            SadaActivityManager.getTopActivity()?.run { showToast(R.string.pay_success_text) }
            // Only pay types "1" and "3", the two order types created here, close the dialog;
            // other successes only show the toast.
            if (result.payFor() == "1" || result.payFor() == "3") dismiss()
        }
        arrayOf(
            "sada_pay_cancel",
            "sada_pay_failed"
        ).forEach { type ->
            Bus.LiveEventBus<String>(type).observe(this) { result ->
                if (result.payFrom() != "video") return@observe
                // The poster is passed as a one-item list, or as an empty string if the buy info
                // has not loaded.
                val imgList = arrayListOf(mViewModel.videoBuyInfo.value?.videoPoster ?: "")
                PayRetentionDialogFragment.newInstance(
                    imgList
                ).apply {
                    // Continuing replays the buy click, so a new order is created from whatever is
                    // selected at that moment.
                    onContinuePayClickListener = {
                        this@BuyVipShortVideoDialog.requireView()
                            .findViewById<ConstraintLayout>(R.id.clBuyContainer)
                            .performClick()
                    }
                }.show(childFragmentManager)
            }
        }
        Bus.LiveEventBus<Boolean>("is_create_order").observe(this) {
            // Once set, this flag is never reset, so a later dismiss skips the abandoned-purchase
            // report.
            isCreateOrder = true
        }
    }

    override fun layoutRes(): Int = R.layout.dialog_buy_vip_or_video_sub_episode_media

    override fun viewModelClass(): Class<BuyVipShortVideoViewModel> =
        BuyVipShortVideoViewModel::class.java

    /**
     * Loading and error states are drawn inside llContent.
     */
    override fun providePageStateContainer(): View =
        requireView().findViewById<LinearLayout>(R.id.llContent)

    override fun needInjectLoadingView(): Boolean = true
    override fun pageStateErrorRetryAction() = initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Bottom gravity and the slide animation are written into the window attributes before the
        // content view is created.
        dialog?.window?.run {
            dialog?.window?.attributes?.windowAnimations = R.style.UpInOutDownAnimation
            dialog?.window?.attributes?.gravity = Gravity.BOTTOM
            setAttributes(dialog?.window?.attributes)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // The height is 78% of the top activity's screen height; with no activity it falls
            // back to 1920, and 1920 * 0.78 = 1497.6 truncates to 1497 px.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ((SadaActivityManager.getTopActivity()?.getScreenHeight() ?: 1920) * 0.78).toInt()
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // The window animation is off from stop until 500 ms after resume, so hiding and reshowing
        // the host does not replay the slide.
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        view?.postDelayed({
            dialog?.window?.setWindowAnimations(R.style.UpInOutDownAnimation)
        }, 500)
        // The page timer starts here and ends in onPause, so each visible stretch is timed
        // separately.
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scaleAnimator?.cancel()
    }

    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        // The visit event carries the entry time and the current time, with missing source ids
        // defaulted to "0".
        ReportDataHelper.reportEvent(
            "eventPageVisit",
            PageLeaveReportData(
                PAGE_ID,
                "短剧购买弹窗",
                pageInTime.toString(),
                System.currentTimeMillis().toString(),
                arguments?.getString(FROM_PAGE_ID_KEY) ?: "0",
                arguments?.getString(FROM_EVENT_ID_KEY) ?: "0",
                arguments?.getString(FROM_VIDEO_ID_KEY) ?: "0",
                "0"
            )
        )
    }

    /**
     * Set when an "is_create_order" event arrives; read in onDismiss to decide whether to report
     * an abandoned purchase.
     */
    var isCreateOrder = false

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
        // The listener is cleared after one call, so a repeated onDismiss does not invoke it
        // again.
        onDismissListener = null
        // Report the abandoned purchase only when no order was created
        if (!isCreateOrder) {
            // The reported id is the selected package id, else the episode id, else "0".
            val packageId =
                adapter.data.firstOrNull { it.isSelected }?.id?.toString()
                    ?: arguments?.getString(
                        FROM_SUB_EPISODE_VIDEO_ID_KEY
                    ) ?: "0"
            ReportDataHelper.reportEvent(
                "eventBuyingVip",
                PayReportData(
                    "video",
                    packageId,
                    arguments?.getString(
                        TARGET_NAME_KEY
                    ) ?: "0",
                    "0",
                    "0",
                    arguments?.getString(VIDEO_INDEX_KEY) ?: "0",
                )
            )
        }
    }

    /**
     * Switches between single-episode and package selection. Both paths clear any selected package
     * and update tvPayMoney. Only the package path marks a new item as selected.
     */
    private fun updateSelectBuyInfo(
        vipPackageInfo: VipPackageInfo?, selectSingleBuy: Boolean
    ) {
        val videoBuyInfo = mViewModel.videoBuyInfo.value
        if (selectSingleBuy) {
            requireView().findViewById<ConstraintLayout>(R.id.llSingleBuy).isSelected = true
            requireView().findViewById<TextView>(R.id.tvPayMoney).text =
                videoBuyInfo?.perEpisodePrice
            // With no package selected there is nothing to clear; the single-buy state and price
            // are already set.
            val selectedVipPackage = adapter.data.firstOrNull { it.isSelected } ?: return
            selectedVipPackage.isSelected = false
            adapter.notifyItemChanged(adapter.data.indexOf(selectedVipPackage))
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.llSingleBuy).isSelected = false
        // The old package is cleared before the new one is marked; passing the already selected
        // package clears it and then selects it again at the same index.
        val selectedVipPackage = adapter.data.firstOrNull { it.isSelected }
        if (selectedVipPackage != null) {
            selectedVipPackage.isSelected = false
            adapter.notifyItemChanged(adapter.data.indexOf(selectedVipPackage))
        }
        // A null package leaves nothing selected and the pay text unchanged.
        if (vipPackageInfo != null) {
            vipPackageInfo.isSelected = true
            adapter.notifyItemChanged(adapter.data.indexOf(vipPackageInfo))
            requireView().findViewById<TextView>(R.id.tvPayMoney).text = vipPackageInfo.money
        }
    }

    /**
     * Called once from onDismiss and then cleared.
     */
    var onDismissListener: (() -> Unit)? = null

    fun show(manager: FragmentManager) {
        super.show(manager, "BuyVipOrVideoSubEpisodeMediaDialogFragment")
    }

    companion object {
        /**
         * Used as the report page id and passed to VipActivity as the source page.
         */
        private const val PAGE_ID = "vipTabPage"
        private const val VIDEO_ID_KEY = "video_id_key"
        private const val FROM_SUB_EPISODE_VIDEO_ID_KEY = "from_sub_episode_video_id_key"
        private const val TARGET_NAME_KEY = "target_name_key"
        private const val VIDEO_INDEX_KEY = "video_index_key"

        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_EVENT_ID_KEY = "from_event_id_key"
        private const val FROM_VIDEO_ID_KEY = "from_video_id_key"
        /**
         * All values are stored as string arguments; the nullable source ids may be stored as null
         * and are read back with a "0" fallback.
         */
        fun newInstance(
            videoId: String,
            fromSubEpisodeVideoId: String,
            targetName: String,
            videoIndex: String,
            fromPageId: String?,
            fromEventId: String?,
            fromVideoId: String?
        ): BuyVipShortVideoDialog {
            val buyDialog = BuyVipShortVideoDialog()
            val bundle = Bundle()
            bundle.putString(VIDEO_ID_KEY, videoId)
            bundle.putString(FROM_SUB_EPISODE_VIDEO_ID_KEY, fromSubEpisodeVideoId)
            bundle.putString(TARGET_NAME_KEY, targetName)
            bundle.putString(VIDEO_INDEX_KEY, videoIndex)

            bundle.putString(FROM_PAGE_ID_KEY, fromPageId)
            bundle.putString(FROM_EVENT_ID_KEY, fromEventId)
            bundle.putString(FROM_VIDEO_ID_KEY, fromVideoId)
            buyDialog.arguments = bundle
            return buyDialog
        }
    }

}
