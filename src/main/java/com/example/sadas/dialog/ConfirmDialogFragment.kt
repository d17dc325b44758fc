/*
 * Shows a two-button confirmation dialog whose texts, layout choice, text direction and button
 * callbacks all come from a ConfirmDialogConfig passed to newInstance. The config is kept in a
 * field, not in the arguments bundle, so the fragment must be built through newInstance.
 * onCreateDialog, initView and initListener all read that field. Each button runs its optional
 * callback and then dismisses the dialog. Made again by the system, the fragment has lost the
 * config with its callbacks, so it closes without showing.
 */
package com.example.sadas.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.ext.singleClick
import com.example.sadas.view.SadaTextView

class ConfirmDialogFragment : BaseVmDialogFragment<BaseViewModel>() {

    companion object {
        /**
         * Sets the lateinit config on the new instance. A fragment made with the plain constructor
         * closes in onCreate without showing.
         */
        fun newInstance(dialogConfig: ConfirmDialogConfig): ConfirmDialogFragment {
            val fragment = ConfirmDialogFragment()

            fragment.dialogConfig = dialogConfig

            return fragment
        }
    }

    private lateinit var dialogConfig: ConfirmDialogConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::dialogConfig.isInitialized) {
            dialogConfig = ConfirmDialogConfig()
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setCanceledOnTouchOutside(dialogConfig.canceledOnTouchOutside)

        return dialog
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_confirm
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {
        // Picks one of two layouts. A null or empty bodyText shows tvTitle and tvContent. Any
        // non-empty bodyText hides both and shows only tvBody. For example, bodyText "" with title
        // "Delete?" shows the title and content pair.
        if (dialogConfig.bodyText.isNullOrEmpty()) {
            requireView().findViewById<SadaTextView>(R.id.tvBody).visibility = View.GONE
            requireView().findViewById<SadaTextView>(R.id.tvTitle).visibility = View.VISIBLE
            requireView().findViewById<SadaTextView>(R.id.tvContent).visibility = View.VISIBLE
            requireView().findViewById<SadaTextView>(R.id.tvTitle).text = dialogConfig.title
            requireView().findViewById<SadaTextView>(R.id.tvContent).text = dialogConfig.content
        }
        else {
            requireView().findViewById<SadaTextView>(R.id.tvBody).visibility = View.VISIBLE
            requireView().findViewById<SadaTextView>(R.id.tvTitle).visibility = View.GONE
            requireView().findViewById<SadaTextView>(R.id.tvContent).visibility = View.GONE
            requireView().findViewById<SadaTextView>(R.id.tvBody).text = dialogConfig.bodyText
        }

        // When contentDirection is -10086, direction and gravity stay as the layout defines them.
        // Any other value goes to both tvContent and tvBody, hidden or not, and clears their
        // gravity to NO_GRAVITY.
        if (dialogConfig.contentDirection != -10086) {
            requireView().findViewById<SadaTextView>(R.id.tvContent).textDirection = dialogConfig.contentDirection
            requireView().findViewById<SadaTextView>(R.id.tvBody).textDirection = dialogConfig.contentDirection
            requireView().findViewById<SadaTextView>(R.id.tvContent).gravity = Gravity.NO_GRAVITY
            requireView().findViewById<SadaTextView>(R.id.tvBody).gravity = Gravity.NO_GRAVITY
        }
        requireView().findViewById<SadaTextView>(R.id.tvNegative).text = dialogConfig.negativeText
        requireView().findViewById<SadaTextView>(R.id.tvPositive).text = dialogConfig.positiveText
    }

    override fun initListener() {
        // The callback runs before dismiss, so it executes while the dialog is still showing. A
        // null listener just closes the dialog.
        requireView().findViewById<SadaTextView>(R.id.tvNegative).singleClick {
            dialogConfig.onNegativeClickListener?.invoke()
            dismiss()
        }
        requireView().findViewById<SadaTextView>(R.id.tvPositive).singleClick {
            dialogConfig.onPositiveClickListener?.invoke()
            dismiss()
        }
    }

    /**
     * Uses a fixed tag, so callers pass only a FragmentManager.
     */
    fun show(manager: FragmentManager) {
        super.show(manager, "ConfirmDialogFragment")
    }

}
