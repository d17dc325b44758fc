/*
 * Shows a full-width image popup whose content comes from the view model: initData asks for the
 * popup, and the observer either dismisses at once or shows the image and wires its click to a
 * target page. checkDisplay decides whether to show it at all, from teen mode, a first-launch flag
 * and a per-day counter kept in shared preferences. When the dialog is skipped, or its view is
 * destroyed after showing, the display-order operator's next() hands control to the next item in
 * the sequence. Clicks fill the report fields, and onPause sends them in eventPopWindow.
 */
package com.example.sadas.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.a_novel.ui.ReadActivity
import com.example.sadas.a_short_video.ui.ShortVideoDetailActivity
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.display_order.IDisplayOrder
import com.example.sadas.display_order.IDisplayOrderOperator
import com.example.sadas.ext.isYesterdayOrEarlier
import com.example.sadas.ext.payFor
import com.example.sadas.ext.singleClick
import com.example.sadas.main.InsertScreenDialogViewModel
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PageLeaveReportData
import com.example.sadas.report_data.entity.PopWindowReportData
import com.example.sadas.store.isLogin
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.sadaSelfAdvTimes
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.putSpValue
import com.example.sadas.vip.VipActivity
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 插屏广告弹窗
 */
class InsertScreenDialogFragment : BaseVmDialogFragment<InsertScreenDialogViewModel>(),
    IDisplayOrder {

    /**
     * 图片是否加载成功
     */
    var isLoaded = false

    /**
     * 显示顺序控制操作者
     */
    private var operator: IDisplayOrderOperator? = null

    /**
     * 页面id
     */
    val PAGE_ID = "insertScreenPage"
    //上报数据相关 S=============================
    /**
     * 窗口类型
     */
    var windowType: Int = 0

    /**
     * 分类(有声：audio 短视频：video 名著：book)
     */
    var classify: String = "0"

    /**
     * 目标名称
     */
    var targetName: String = "0"

    /**
     * 按钮类型 0:关闭 1:按钮
     */
    var buttonType: Int = 0
    //上报数据相关 E=============================

    companion object {
        fun newInstance() =
            InsertScreenDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false) // 点击 Dialog 以外的区域不可以让 Dialog 消失
        // The listener returns true for the back key, so back is consumed and the dialog can only
        // close through the close button, a navigation click or a payment event.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        })   // 设置监听拦截返回按钮
        return dialog
    }

    override fun layoutRes(): Int = R.layout.dialog_insert_screen

    override fun viewModelClass(): Class<InsertScreenDialogViewModel> =
        InsertScreenDialogViewModel::class.java

    override fun needInjectLoadingView(): Boolean = true

    /**
     * homeDataPopup's result comes back through homePopupData, which initObserver watches.
     */
    override fun initData() {
        super.initData()
        mViewModel.homeDataPopup()
    }

    override fun initView() {

    }

    override fun initObserver() {
        super.initObserver()
        // A targetType of -1 means there is nothing to show. Dismissing leads to onDestroyView,
        // which advances the display order. Otherwise the container is revealed, the dim is added
        // back and isLoaded is set so that onStart no longer clears the dim.
        mViewModel.homePopupData.observe(this) { data ->
            if (data.targetType == -1) {
                dismiss()
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cslContainer).visibility = View.VISIBLE
                isLoaded = true
                dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                requireView().findViewById<ImageView>(R.id.ivCover).loadImage(data.popupImage, ImageOptions())
                // Each branch sets buttonType, windowType, classify and targetName before
                // navigating, so the eventPopWindow report sent from onPause describes the click.
                requireView().findViewById<ImageView>(R.id.ivCover).singleClick {
                    when (data.targetType) {
                        1 -> {//有声
                            buttonType = 1
                            windowType = 1
                            classify = "audio"
                            targetName = data.albumNameCn
                            PlayActivity.startActivity(
                                context,
                                data.albumId,
                                data.contentId,
                                PAGE_ID,
                                null,
                                data.albumId
                            )
                            dismiss()
                        }
                        2 -> {//短视频
                            buttonType = 1
                            windowType = 1
                            classify = "video"
                            targetName = data.albumNameCn
                            ShortVideoDetailActivity.startActivity(
                                context,
                                data.albumId,
                                data.isLandscapeVideo,
                                data.contentId,
                                0,
                                true,
                                PAGE_ID,
                                null,
                                null,
                                false
                            )
                            dismiss()
                        }
                        3 -> {//名著
                            buttonType = 1
                            windowType = 1
                            classify = "book"
                            targetName = data.albumNameCn
                            ReadActivity.startActivity(
                                context,
                                data.albumId,
                                fromPageId = PAGE_ID,
                                fromEventId = null,
                                fromAudioId = null
                            )
                            dismiss()
                        }
                        4 -> {//VIP
                            buttonType = 1
                            windowType = 2
                            classify = "1"
                            targetName = "sadaVipPage"
                            VipActivity.startActivity(
                                context,
                                -1,
                                PAGE_ID,
                                null,
                                null,
                                "popWindow",
                                "0",
                                "1"
                            )
                            dismiss()
                        }
                        // This branch does not dismiss. With a login it requests an order and
                        // waits for the sada_pay_success event; without one it opens login and the
                        // popup stays. If context is null, it returns after only the report fields
                        // are set.
                        5 -> {//短剧
                            buttonType = 1
                            windowType = 2
                            classify = "2"
                            targetName = data.contentId
                            val ctx = context ?: return@singleClick
                            if (isLogin()) {
                                mViewModel.fetchCreateOrder(
                                    data.contentId,
                                    "1", "popWindow", false, "0",
                                    "1"
                                )//短剧
                            } else {
                                LoginActivity.startActivity(ctx)
                            }
                        }
                        else -> {
                            buttonType = 0
                            windowType = 0
                            classify = "0"
                            targetName = "0"
                        }
                    }
                }
            }
        }
        // Only a payment whose payFor() is "1" closes the popup; other payments leave it open.
        LiveEventBus.get("sada_pay_success", String::class.java).observe(this) {
            if (it.payFor() == "1") {
                dismiss()
            }
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivClose).singleClick {
            dismiss()
        }
    }

    /**
     * 显示
     */
    fun show(manager: FragmentManager) {
        // A fixed tag is used for every show call.
        super.show(manager, "SadaSelfAdvDialogFragment")
    }

    /**
     * In teen mode, or with the short-video module off, the popup is skipped. Example with
     * sadaSelfAdvTimes = 2 on one day: counter 0 shows and stores 1, counter 1 shows and stores 2,
     * and counter 2 skips by calling next(). On a later day the stored date is yesterday or
     * earlier, so the counter returns to 0.
     */
    override fun checkDisplay() {
        //先检测是否青少年模式
        if (!getSpValue("teenagers_model_is_open", false) && enableShortVideoModule) {
            //首次打开app 不展示插屏广告
            val isFirstOpenTheDay = getSpValue("is_first_open_app", true)
            // The very first check after install only clears the flag and passes to the next item
            // without showing.
            if (isFirstOpenTheDay) {
                putSpValue("is_first_open_app", false)
                operator?.next()
            } else {
                //检测是否到第二天
                val theDayOfYear =
                    getSpValue("show_sada_self_adv_times_date", 0L)
                if (theDayOfYear.isYesterdayOrEarlier()) {
                    //跨够了一天 ,需要重置
                    putSpValue("show_sada_self_adv_times_date", System.currentTimeMillis())
                    putSpValue("show_sada_self_adv_times", 0)
                }
                val times = getSpValue("show_sada_self_adv_times", 0)
                if (times < sadaSelfAdvTimes) {//达到次数上限就不弹
                    // The counter is raised before show, so it counts a display even if the
                    // fetched data later turns out to be empty.
                    putSpValue("show_sada_self_adv_times", times + 1)
                    val fragmentManager =
                        SadaActivityManager.mainActivity?.supportFragmentManager ?: return
                    show(fragmentManager)
                } else {
                    operator?.next()
                }
            }
        } else {
            operator?.next()
        }
    }

    override fun setDisplayOrderOperator(operator: IDisplayOrderOperator) {
        this.operator = operator
    }

    /**
     * Every dismissal of a shown dialog passes through here and lets the operator move on to the
     * next item.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        operator?.next()
    }

    override fun onStart() {
        super.onStart()
        // The layout is full width and as tall as its content. Until the image data arrives the
        // dim is cleared, so an empty dialog does not darken the screen.
        val dialogWindow = dialog?.window ?: return
        dialogWindow.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        if (!isLoaded) {
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onStop() {
        super.onStop()
        // The window animation is removed while stopped and put back 500 ms after resume, so the
        // window reappears without replaying it.
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        view?.postDelayed({
            dialog?.window?.setWindowAnimations(R.style.AlphaInOutDownAnimation)
        }, 500L)

        ReportDataHelper.onPageStart(PAGE_ID)
    }

    override fun onPause() {
        super.onPause()
        // eventPopWindow carries whatever the last click set, or the defaults of 0 if nothing was
        // tapped. The page visit uses getPageInTime() as its start and the current time as its
        // end.
        ReportDataHelper.onPageEnd(PAGE_ID)
        ReportDataHelper.reportEvent(
            "eventPopWindow", PopWindowReportData(
                windowType.toString(),
                classify,
                targetName,
                buttonType.toString()
            )
        )
        ReportDataHelper.reportEvent(
            "eventPageVisit", PageLeaveReportData(
                PAGE_ID,
                "插屏弹窗",
                pageInTime.toString(),
                System.currentTimeMillis().toString(),
                "mainPage",
                "0",
                "0",
                "0"
            )
        )
    }
}
