/*
 * A sheet pinned to the bottom of the screen, with two share rows and a cancel row. Taps on the
 * share rows are passed to callbacks the host assigns, and the dialog then dismisses itself.
 * onCreateView sets gravity and the slide animation on the dialog window before the base class
 * builds the view. onStart stretches the window to full width. onStop clears the window animation
 * and onResume restores it half a second later.
 */
package com.example.sadas.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.ext.singleClick
import com.example.sadas.view.SadaTextView

class ShareDialogFragment :
    BaseVmDialogFragment<BaseViewModel>() {

    companion object {
        fun newInstance(): ShareDialogFragment {
            return ShareDialogFragment()
        }
    }

    override fun viewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    /**
     * The fields are read only when a row is tapped, so they can be assigned after show. If they
     * are null, the tap only dismisses.
     */
    var onClickShareToFriend: (() -> Unit)? = null
    var onClickShareToFriendCircle: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The changed attributes must be assigned back to the window for the gravity and animation
        // to apply.
        dialog?.window?.let { window ->
            val params = dialog?.window?.attributes
            params?.windowAnimations = R.style.UpInOutDownAnimation
            params?.gravity = Gravity.BOTTOM
            window.attributes = params
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Each share row calls its callback first and then dismisses. The cancel row only dismisses.
     */
    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.llShareToWechatFriend).singleClick {
            onClickShareToFriend?.invoke()
            dismiss()
        }
        requireView().findViewById<LinearLayout>(R.id.llShareToWechatFriendCircle).singleClick {
            onClickShareToFriendCircle?.invoke()
            dismiss()
        }
        requireView().findViewById<SadaTextView>(R.id.tvCancel).singleClick {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the full-width, content-height layout is reapplied whenever
        // the dialog becomes visible again.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onStop() {
        super.onStop()
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        // Re-enable the window animation once the dialog is back on screen
        view?.postDelayed({
            // The view is read when the task is posted, so if it is null nothing is scheduled.
            dialog?.window?.setWindowAnimations(R.style.UpInOutDownAnimation)
        }, 500)
    }

    fun show(manager: FragmentManager) {
        // A fixed tag, so every instance is added under the same name.
        super.show(manager, "ShareDialogFragment")
    }

    override fun layoutRes(): Int = R.layout.dialog_share

}
