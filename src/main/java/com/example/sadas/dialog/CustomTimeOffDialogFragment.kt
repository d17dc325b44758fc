/*
 * Shows a bottom-anchored dialog whose date-time picker is used as a duration chooser and reports
 * the chosen whole minutes through onChooseTimeToOff. The picker is held to a fixed millisecond
 * window. Confirm turns the offset from the window's start into minutes plus a ten-minute base.
 * Bottom gravity and the slide animation are set in onCreateView and full width in onStart. The
 * animation is cleared in onStop and restored 500 ms after onResume.
 */
package com.example.sadas.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.LogHelper
import com.example.sadas.view.SadaTextView
import com.loper7.date_time_picker.DateTimePicker

class CustomTimeOffDialogFragment : BaseVmDialogFragment<BaseViewModel>() {

    companion object {
        fun newInstance(): CustomTimeOffDialogFragment {
            return CustomTimeOffDialogFragment()
        }
    }

    /**
     * Receives the minute count on confirm. If it is left null, the choice is only logged.
     */
    var onChooseTimeToOff: ((timeToOff: Int) -> Unit)? = null

    override fun layoutRes(): Int {
        return R.layout.dialog_custom_time_off
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val window = dialog?.window
        if (window != null) {
            // Puts the window at the bottom edge with the slide animation style, then writes the
            // attributes back so they take effect.
            val layoutParams = dialog?.window?.attributes

            layoutParams?.windowAnimations = R.style.UpInOutDownAnimation

            layoutParams?.gravity = Gravity.BOTTOM

            window.attributes = layoutParams
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView() {
        // The default and the minimum are the same value, so the picker opens at its earliest
        // allowed moment. The maximum is 9,600,000 ms, or 160 minutes, later.
        requireView().findViewById<DateTimePicker>(R.id.dtpTimePicker).setDefaultMillisecond(1577808600000)
        requireView().findViewById<DateTimePicker>(R.id.dtpTimePicker).setMinMillisecond(1577808600000)
        requireView().findViewById<DateTimePicker>(R.id.dtpTimePicker).setMaxMillisecond(1577818200000)
    }

    override fun initListener() {
        requireView().findViewById<SadaTextView>(R.id.tvCancel).singleClick {
            dismiss()
        }
        requireView().findViewById<SadaTextView>(R.id.tvConfirm).singleClick {
            val defaultTime = 1577808600000
            val chosenTime = requireView().findViewById<DateTimePicker>(R.id.dtpTimePicker).millisecond

            // Example: picking the start value gives (0 + 600000) / 60000 = 10. Picking the
            // maximum gives (9600000 + 600000) / 60000 = 170. Results therefore span 10 to 170,
            // and integer division drops leftover seconds.
            val timeToOff = (chosenTime - defaultTime + 1000 * 60 * 10) / (1000 * 60)

            LogHelper.d("CustomTimeOffDialogFragment", "选择定时暂停时间为: ${timeToOff}分钟")

            onChooseTimeToOff?.invoke(timeToOff.toInt())

            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to full width each time the dialog starts, with height wrapping its
        // content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onStop() {
        super.onStop()
        // Clearing the animation here and restoring it after a 500 ms delay in onResume keeps the
        // slide-in from replaying when the screen comes back. A later dismiss still uses the slide
        // animation.
        dialog?.window?.setWindowAnimations(0)
    }

    @SuppressLint("ResourceType")
    override fun onResume() {
        super.onResume()

        view?.postDelayed({
            dialog?.window?.setWindowAnimations(R.style.UpInOutDownAnimation)
        }, 500)
    }

    fun show(manager: FragmentManager) {
        super.show(manager, "CustomTimeOffDialogFragment")
    }

}
