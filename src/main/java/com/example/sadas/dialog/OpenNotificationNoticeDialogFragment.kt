/*
 * Shows a dialog that asks the user to turn notifications on, as one step in a display-order
 * chain. checkDisplay either passes control straight to the operator's next step when the main
 * activity reports notifications as enabled, or shows this dialog on that activity's fragment
 * manager. Either button dismisses the dialog, and onDestroyView then advances the chain, so the
 * next step runs only after this one is gone. setDisplayOrderOperator has to be called before
 * checkDisplay, because every next() call goes through a nullable field and does nothing while it
 * is unset.
 */
package com.example.sadas.dialog

import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.display_order.IDisplayOrder
import com.example.sadas.display_order.IDisplayOrderOperator
import com.example.sadas.ext.areNotificationsEnabled
import com.example.sadas.ext.getDrawableCompat
import com.example.sadas.ext.openNotificationSettingPage
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView
import android.widget.ImageView

/**
 * 开启通知事件
 */
class OpenNotificationNoticeDialogFragment : BaseVmDialogFragment<BaseViewModel>(), IDisplayOrder {

    companion object {
        fun newInstance(): OpenNotificationNoticeDialogFragment {
            val fragment = OpenNotificationNoticeDialogFragment()
            return fragment
        }
    }

    override fun initView() {
        val ivTopBg = requireView().findViewById<ImageView>(R.id.ivTopBg)
        // Only the two top corners are rounded, each by 15 dp converted to pixels.
        ivTopBg.loadImage(context.getDrawableCompat(R.drawable.bg_open_notification), ImageOptions().apply {
            topLeftRadius = dpToPx(15f)
            topRightRadius = dpToPx(15f)
        })
    }

    override fun initListener() {
        requireView().findViewById<SadaTextView>(R.id.tvRefuse).singleClick {
            dismiss()
        }
        requireView().findViewById<SadaTextView>(R.id.tvGotoOpen).singleClick {
            //跳转去开启通知
            context?.openNotificationSettingPage()
            dismiss()
        }
    }

    fun show(manager: FragmentManager) {
        super.show(manager, "OpenNotificationNoticeDialogFragment")
    }

    override fun checkDisplay() {
        // With no main activity, the method returns without showing the dialog and without calling
        // next().
        val mainActivity = SadaActivityManager.getMainActivity() ?: return
        if (mainActivity.areNotificationsEnabled()) {
            operator?.next()
        } else{
            val supportFragmentManager = mainActivity.supportFragmentManager
            show(supportFragmentManager)
        }
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_open_notification_notice
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    /**
     * Set by the display-order owner; null means the chain calls below are skipped.
     */
    private var operator: IDisplayOrderOperator? = null
    override fun setDisplayOrderOperator(operator: IDisplayOrderOperator) {
        this.operator = operator
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every way the dialog's view goes away passes through here, so refusing, opening settings
        // and any other dismissal all hand off to the next step the same way.
        if (activity?.isChangingConfigurations != true) {
            operator?.next()
        }
    }

}
