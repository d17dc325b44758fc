/*
 * Shows a bottom-sheet dialog for buying VIP packages for an audio book and, when the media and
 * sub-episode ids differ, for buying that single episode. Callers must set the ids through show()
 * before the fragment is added, because initData and initListener read them. The view model
 * exposes the package list and the episode buy info as LiveData, and updateSelectBuyInfo keeps at
 * most one of those rows selected. The buy button asks the view model to create an order for the
 * selected row. Bus events for order creation, pay success, cancel and failure then drive success
 * feedback, playback, a retention dialog and dismissal, and visits and unfinished purchases are
 * reported on pause and dismiss.
 */
package com.example.sadas.a_audio_book.dialog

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
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.a_audio_book.viewmodel.BuyVipAudioBookViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.brvah.adapter.VipPackageAdapter
import com.example.sadas.dialog.BuyVipSuccessDialogFragment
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
import com.example.sadas.main.MainActivity
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.PayReportData
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.ui.web.WebActivity
import com.example.sadas.utils.Bus
import com.example.sadas.view.SadaTextView
import com.example.sadas.vip.VipActivity
import com.lzx.starrysky.utils.orDef

class BuyVipAudioBookDialog  : BaseVmDialogFragment<BuyVipAudioBookViewModel>() {

    private lateinit var adapter: VipPackageAdapter

    private var scaleAnimator: Animator? = null

    /**
     * These five fields are assigned in show() and restored from the saved state when the fragment
     * is recreated. If the fragment is created without show(),
     * mediaId and subEpisodeId stay null, so mediaId == subEpisodeId holds (null == null) and the
     * dialog takes the whole-book path everywhere.
     */
    private var mediaId: String? = null
    private var subEpisodeId: String? = null
    private var targetName: String? = null
    private var payFrom: String? = null
    private var videoIndex : String? = null

    /**
     * Nothing in this class sets it back to false, so once an order event arrives, no later
     * dismissal of this instance reports a purchase event.
     */
    var isCreateOrder = false //是否已经创建订单，创建了订单则不上报PayReportData


    companion object {

        private const val PAGE_ID = "VipTabPage"

        private const val FROM_PAGE_ID_KEY = "from_page_id_key"

        private const val FROM_EVENT_ID_KEY = "from_event_id_key"

        private const val FROM_AUDIO_ID_KEY = "from_audio_id_key"

        private const val MEDIA_ID_KEY = "media_id_key"

        private const val SUB_EPISODE_ID_KEY = "sub_episode_id_key"

        private const val TARGET_NAME_KEY = "target_name_key"

        private const val PAY_FROM_KEY = "pay_from_key"

        private const val VIDEO_INDEX_KEY = "video_index_key"

        /**
         * The source page, event and audio ids are read only in onPause for the page-leave report,
         * where a missing value becomes "0".
         */
        fun newInstance(
            fromPageId: String?,
            fromEventId: String?,
            fromAudioId: String?
        ): BuyVipAudioBookDialog {
            val dialog = BuyVipAudioBookDialog()
            val args = Bundle()
            args.putString(FROM_PAGE_ID_KEY, fromPageId)
            args.putString(FROM_EVENT_ID_KEY, fromEventId)
            args.putString(FROM_AUDIO_ID_KEY, fromAudioId)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window may not exist yet; then nothing is set here and the dialog keeps the default
        // animation and gravity.
        dialog?.window?.apply {
            attributes = attributes?.apply {
                windowAnimations = R.style.UpInOutDownAnimation
                gravity = Gravity.BOTTOM
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            mediaId = it.getString(MEDIA_ID_KEY)
            subEpisodeId = it.getString(SUB_EPISODE_ID_KEY)
            targetName = it.getString(TARGET_NAME_KEY)
            payFrom = it.getString(PAY_FROM_KEY)
            videoIndex = it.getString(VIDEO_INDEX_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(MEDIA_ID_KEY, mediaId)
        outState.putString(SUB_EPISODE_ID_KEY, subEpisodeId)
        outState.putString(TARGET_NAME_KEY, targetName)
        outState.putString(PAY_FROM_KEY, payFrom)
        outState.putString(VIDEO_INDEX_KEY, videoIndex)
    }

    override fun needInjectLoadingView(): Boolean = true

    override fun initView() {

        // LinkMovementMethod makes the clickable spans in the policy text respond to taps, and the
        // transparent highlight stops a colored flash over the tapped span.
        requireView().findViewById<SadaTextView>(R.id.tvVipServicePolicyText)
            .movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<SadaTextView>(R.id.tvVipServicePolicyText).text =
            context?.buildVipPolicySpannableString(
                R.string.read_vip_service_policy_text,
                R.color.text_color_five
            )
        requireView().findViewById<SadaTextView>(R.id.tvVipServicePolicyText).highlightColor =
            Color.TRANSPARENT

        // Package taps go through updateSelectBuyInfo, so choosing a package also clears the
        // episode row.
        adapter = VipPackageAdapter()
            .apply {
                onVipPackageClickListener = {
                    updateSelectBuyInfo(it)
                }
            }
        requireView().findViewById<RecyclerView>(R.id.rvVipPackage).adapter = adapter
        // The pulsing scale animation on the buy button runs for the life of the view and is
        // cancelled in onDestroyView.
        scaleAnimator = requireView().findViewById<ConstraintLayout>(R.id.clBuyContainer)
            .makeInfiniteScaleAnimator()
                .also {
                    it!!.start()
                }

        //粗体
        requireView().findViewById<SadaTextView>(R.id.tvConfirmVipPolicy).setBold()

    }

    override fun onStart() {
        super.onStart()
        // The height is 85% of the top activity's screen height, for example 2400 px gives 2040.
        // With no top activity it uses 1920, giving 1632.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ((SadaActivityManager.topActivity?.getScreenHeight() ?: 1920) * 0.85).toInt()
        )
    }



    override fun layoutRes(): Int = R.layout.dialog_buy_vip_audio_book

    override fun viewModelClass(): Class<BuyVipAudioBookViewModel> =
        BuyVipAudioBookViewModel::class.java

    override fun initData() {
        // The flag is true only in the whole-book case, where both ids are equal.
        mViewModel.fetchBuyInfoList(subEpisodeId.orEmpty(), mediaId == subEpisodeId)
    }

    override fun initListener() {
        // The episode row is shown only when buying a single episode. Tapping it selects the row
        // and clears any package selection.
        requireView().findViewById<ConstraintLayout>(R.id.clSubEpisodeMediaBuyInfoContainer)
            .isVisible = mediaId != subEpisodeId
        requireView().findViewById<ConstraintLayout>(R.id.clSubEpisodeMediaBuyInfoContainer)
            .singleClick {
                updateSelectBuyInfo(null, true)
            }


        // Both branches pass the same book or audio distinction. Only the main-screen branch
        // closes this dialog, after posting the tab switch event.
        requireView().findViewById<LinearLayout>(R.id.llLookMoreVipPackage).singleClick {

            //如果有小视频模块，跳转VipActivity，否则跳转主界面VIP_tab
            if (enableShortVideoModule) {
                VipActivity.startActivity(
                    context,
                    -1,
                    fromPageId = PAGE_ID,
                    fromVideoId = null,
                    fromAudioId = mediaId,            //来自媒体ID
                    payFrom = (if (mediaId == subEpisodeId) "book" else "audio"),
                    targetName = targetName ?: "0",
                    videoIndex = videoIndex ?: "0",
                )
            } else {
                MainActivity.startActivity(context, 1)
                Bus.post("switch_to_vip_tab", true)
                dismiss()
            }

        }
        requireView().findViewById<LinearLayout>(R.id.llVipServicePolicyContainer).singleClick {

            WebActivity.startActivity(
                context,
                VIP_SERVICE_POLICY_URL,
                context.getStringCompat(R.string.vip_service_policy_text)
            )
        }

        // A selected package takes precedence over the episode row, and order type "1" is sent for
        // a package and "2" for the episode. These are the same codes the pay-success observer
        // compares payFor() against. If nothing is selected the tap does nothing, and a user who
        // is not logged in is sent to login instead.
        requireView().findViewById<ConstraintLayout>(R.id.clBuyContainer).singleClick {
            context?.let {
                if (isLogin()) {
                    val currentSelectVipPackageInfo = adapter.data.firstOrNull { it.isSelected }
                    val currentSelectSubEpisodeMediaBuyInfo =
                        mViewModel.subEpisodeMediaBuyInfo.value
                    when {
                        currentSelectVipPackageInfo != null -> {

                            mViewModel.fetchCreateOrder(
                                currentSelectVipPackageInfo.id.toString(),
                                "1",
                                if (mediaId == subEpisodeId) "book" else "audio",
                                false,
                                targetName ?: "0",
                                videoIndex ?: "0"
                            )

                        }

                        currentSelectSubEpisodeMediaBuyInfo?.isSelected.orDef(false) -> {

                            mViewModel.fetchCreateOrder(
                                subEpisodeId.toString(),
                                "2",
                                if (mediaId == subEpisodeId) "book" else "audio",
                                true,
                                targetName ?: "0",
                                videoIndex ?: "0"
                            )
                        }
                    }
                } else {
                    LoginActivity.startActivity(it)
                }
            }


        }
    }

    override fun initObserver() {
        // Each new list replaces the adapter data and selects its first package. An empty list
        // passes null, which leaves no row selected, including the episode row.
        mViewModel.vipPackageList.observe(this) {
            adapter.setList(it)
            updateSelectBuyInfo(it.firstOrNull())
        }

        mViewModel.subEpisodeMediaBuyInfo.observe(this) {
            requireView().findViewById<SadaTextView>(R.id.tvSubEpisodeMediaBuyDesc).text =
                it.description
            requireView().findViewById<SadaTextView>(R.id.tvSubEpisodeMediaMoney).text = it.money
        }

        // Only payFor codes "1" (package) and "2" (episode) are handled. The success dialog is
        // posted to the container view so it is shown on a later frame.
        Bus.observe<String>("sada_pay_success", this) {
            if (it.payFor() == "1" || it.payFor() == "2") {
                when (it.payFor()) {
                    "1" -> {
                        requireView().findViewById<LinearLayout>(R.id.llBuyInfoContainer).post {
                            BuyVipSuccessDialogFragment.newInstance(false)
                                .show(childFragmentManager, "BuyVipSuccessDialogFragment")
                        }
                    }

                    "2" -> {
                        SadaActivityManager.topActivity?.showToast(R.string.pay_success_text)
                    }
                }

                // In the book case, a refresh event is posted and the dialog closes. Otherwise the
                // episode plays: in place when the context is a PlayActivity, or by opening
                // PlayActivity. A null id returns early and skips the rest, including the dismiss.
                if (mediaId == subEpisodeId) {
                    Bus.post("open_buy_vip_or_sub_episode_refresh_book", true)
                    dismiss()
                } else {
                    if (context is PlayActivity) {
                        PlayManager
                        .startPlay(subEpisodeId ?: return@observe)
                    } else {
                        PlayActivity.startActivity(
                            context,
                            mediaId ?: return@observe,
                            subEpisodeId,
                            "VipTabPage",
                            null,
                            null
                        )
                    }
                    // After a package purchase the dialog stays open behind the success dialog,
                    // and it closes later on the dismiss_buy_vip_success_dialog event.
                    if (it.payFor() == "2") {
                        dismiss()
                    }
                }
            }
        }
        Bus.observe<Boolean>("dismiss_buy_vip_success_dialog", this) {
            dismiss()
        }
        Bus.observe<Boolean>("is_create_order",this){
            isCreateOrder = true        //是否创建订单
        }
        // Cancel and failure share one handler. The retention dialog appears only for payments
        // from audio in the single-episode case, and its continue button re-clicks the buy button,
        // which reruns the order logic above.
        arrayOf("sada_pay_cancel", "sada_pay_failed").forEach {
            Bus.observe<String>(it, this) {

                //音频挽留对话框
                if (it.payFrom() == "audio" && mediaId != subEpisodeId) {
                    PayRetentionDialogFragment.newInstance(productType = "soundBook")
                        .apply {
                            onContinuePayClickListener = {
                                this@BuyVipAudioBookDialog.requireView()
                                    .findViewById<ConstraintLayout>(R.id.clBuyContainer)
                                    .performClick()
                            }
                        }.show(childFragmentManager)
                }
            }
        }


    }


    /**
     * The page-state views requested by needInjectLoadingView are placed in the container holding
     * the package list.
     */
    override fun providePageStateContainer(): View {
        return requireView().findViewById<LinearLayout>(R.id.llBuyInfoContainer)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here keeps the infinite animator from running on a view that is gone.
        scaleAnimator?.cancel()

    }


    /**
     * If the user is not logged in, the login screen opens and the dialog is not added. The ids
     * are stored before the add transaction because initData and initListener read them. Any
     * exception from the commit is ignored, and the open event is still posted afterward.
     */
    fun show(
        mediaId: String,
        subEpisodeId: String,
        targetName: String,
        payFrom: String,
        videoIndex : String
    ) {
        SadaActivityManager.topActivity?.let {
            if (!isLogin()) {
                LoginActivity.startActivity(it)
            } else {
                this.mediaId = mediaId
                this.subEpisodeId = subEpisodeId
                this.targetName = targetName
                this.payFrom = payFrom
                this.videoIndex = videoIndex
                SadaActivityManager.topActivity?.supportFragmentManager?.let { fm ->
                    try {
                        fm.beginTransaction().add(this, "BuyVipAudioBookDialog")
                            .commitAllowingStateLoss()
                    } catch (e: Exception) {

                    }
                    Bus.post("open_buy_vip_or_sub_episode_media_dialog", true)
                }
            }
        }


    }

    /**
     * With selectSubEpisodeMediaBuyInfo true, the episode row is marked, its price is shown, and
     * the selected package is cleared. Otherwise the episode row and the previously selected
     * package are cleared, and the given package, if any, is marked and its price shown. For
     * example, tapping package B while A is selected clears A, selects B and sets the price to B's
     * money. Only the first selected package is cleared, and a null package leaves everything
     * unselected with the price unchanged.
     */
    private fun updateSelectBuyInfo(
        vipPackageInfo: VipPackageInfo?,
        selectSubEpisodeMediaBuyInfo: Boolean = false
    ) {
        val currentSelectSubEpisodeMediaBuyInfo =
            mViewModel.subEpisodeMediaBuyInfo.value
        // The episode info is mutated in place inside the LiveData value, without posting a new
        // value, so its observer does not rerun.
        if (selectSubEpisodeMediaBuyInfo) {
            currentSelectSubEpisodeMediaBuyInfo?.isSelected = true
            requireView().findViewById<ConstraintLayout>(R.id.clSubEpisodeMediaBuyInfoContainer)
                .isSelected = true

            requireView().findViewById<TextView>(R.id.tvPayMoney).text =
                currentSelectSubEpisodeMediaBuyInfo?.money

            adapter.data.firstOrNull { it.isSelected }?.let {
                it.isSelected = false
                adapter.notifyItemChanged(adapter.data.indexOf(it))
            }
        } else {
            currentSelectSubEpisodeMediaBuyInfo?.isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.clSubEpisodeMediaBuyInfoContainer)
                .isSelected = false
            adapter.data.firstOrNull { it.isSelected }?.let {
                it.isSelected = false
                adapter.notifyItemChanged(adapter.data.indexOf(it))
            }
            vipPackageInfo?.let {
                it.isSelected = true
                adapter.notifyItemChanged(adapter.data.indexOf(it))
                requireView().findViewById<TextView>(R.id.tvPayMoney).text = it.money
            }

        }

    }

    /**
     * Clearing the window animation means the dialog does not replay its slide when the host
     * activity returns to the foreground.
     */
    override fun onStop() {
        super.onStop()
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        // The slide animation is restored 500 ms after resume, so the reappearing window is not
        // animated but a later dismiss still slides out.
        view?.postDelayed({
            dialog?.window?.setWindowAnimations(R.style.UpInOutDownAnimation)
        }, 500)

        // Page timing starts on each resume and ends on each pause, so one visit is measured per
        // foreground period.
        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()
        ReportDataHelper.onPageEnd(PAGE_ID)
        // The unnamed fourth argument is sent as "0". pageInTime comes from the base class.
        ReportDataHelper.reportEvent(
            "eventPageVisit",
            PageLeaveReportData(
                pageId = PAGE_ID,
                pageName = "有声书购买弹窗",
                inTime = pageInTime.toString(),     //页面进入时间
                outTime = System.currentTimeMillis().toString(),    //页面离开时间
                fromPageId = arguments?.getString(
                    FROM_PAGE_ID_KEY
                ) ?: "0",
                fromEventId = arguments?.getString(
                    FROM_EVENT_ID_KEY
                ) ?: "0",
                "0",
                fromAudioId = arguments?.getString(
                    FROM_AUDIO_ID_KEY
                ) ?: "0"
            )
        )
    }

    /**
     * Without a created order, dismissal reports what was chosen. The product id is the selected
     * package id, otherwise the sub-episode id if the episode row is selected, otherwise "0". Note
     * that fromIndex defaults to "1" here, while the order calls use "0".
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if(!isCreateOrder){
            val currentSelectVipPackageInfo = adapter.data.firstOrNull { it.isSelected }
            val currentSelectSubEpisodeMediaBuyInfo =
                mViewModel.subEpisodeMediaBuyInfo.value

            ReportDataHelper.reportEvent(
                "eventBuyingVip",
                PayReportData(
                    productType = (if (mediaId == subEpisodeId) "book" else "audio"),
                    productId = when {
                        currentSelectVipPackageInfo != null -> currentSelectVipPackageInfo.id.toString()
                        currentSelectSubEpisodeMediaBuyInfo?.isSelected.orDef(false) -> subEpisodeId.toString()
                        else -> "0"
                    }, //产品ID
                    rewardId = targetName ?: "0",
                    rewardMoney = "0",
                    realPayMoney = "0",
                    fromIndex = videoIndex ?: "1",
                )
            )
        }

    }
}
