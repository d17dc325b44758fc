/*
 * Shows a bottom-anchored dialog for choosing between two PlayManager repeat modes, opening
 * feedback, or cancelling. initView reads the current repeat mode and shows only the matching
 * check icon. Each mode row writes its mode to PlayManager, then calls initView again so the icons
 * follow the new value. The window is set to full width in onStart, and to bottom gravity with a
 * slide animation in onCreateView. The animation is cleared in onStop and set again 500 ms after
 * onResume.
 */
package com.example.sadas.a_audio_book.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.base.BaseViewModel
import com.example.sadas.ext.singleClick
import com.example.sadas.view.SadaTextView

class PlayMoreOperateDialogFragment :
    com.example.sadas.base.BaseVmDialogFragment<BaseViewModel>() {

    /**
     * Set by the host before showing. It runs before dismiss when the feedback row is tapped; if
     * it is null, the tap only closes the dialog.
     */
    var onFeedbackClickListener: (() -> Unit)? = null

    override fun layoutRes() = R.layout.dialog_play_more_operate

    override fun viewModelClass() = BaseViewModel::class.java

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the window stays full width and as tall as its content.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Changes the attributes on the existing dialog window before the base class inflates the
        // layout.
        dialog?.window?.let { window ->
            // 设置 Window 的属性
            val attributes = dialog?.window?.attributes

            attributes?.windowAnimations = R.style.UpInOutDownAnimation
            attributes?.gravity = Gravity.BOTTOM
            window.attributes = attributes
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // Restores the animation that onStop removed, after a 500 ms delay, so returning to the
        // screen does not replay the slide-in while a later dismiss still animates.
        view?.postDelayed({
            dialog?.window?.setWindowAnimations(R.style.UpInOutDownAnimation)
        }, 500)
    }

    override fun initObserver() {

    }

    override fun onStop() {
        super.onStop()

        dialog?.window?.setWindowAnimations(0)
    }

    override fun initView() {
        val repeatMode = PlayManager.getCurrentRepeatMode()

        // At most one icon is visible: 100 shows the sequence icon, 200 shows the loop icon, and
        // any other mode hides both.
        requireView().findViewById<ImageView>(R.id.ivPlayBySequence).visibility = if (repeatMode == 100) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.ivPlaySingleLoop).visibility = if (repeatMode == 200) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.llPlayBySequenceContainer).singleClick {
            // The second argument is false for 100 and true for 200; initView then re-reads the
            // mode from PlayManager rather than using this value.
            PlayManager.setRepeatMode(100, false)
            initView()
        }
        requireView().findViewById<LinearLayout>(R.id.llPlaySingleLoopContainer).singleClick {
            PlayManager.setRepeatMode(200, true)
            initView()
        }
        requireView().findViewById<LinearLayout>(R.id.llFeedbackContainer).singleClick {
            onFeedbackClickListener?.invoke()
            dismiss()
        }
        requireView().findViewById<SadaTextView>(R.id.tvCancel).singleClick {
            dismiss()
        }
    }

    fun show(manager: FragmentManager) = super.show(manager, "PlayMoreOperateDialogFragment")

    companion object {
        fun newInstance() = PlayMoreOperateDialogFragment()
    }
}
