/*
 * Shows a privacy-policy agreement dialog as one step in a display-order chain. checkDisplay reads
 * the "agree_privacy_policy_key" preference: if it is true, the step is skipped via next(),
 * otherwise the dialog is shown on the main activity. Agreeing writes that flag and starts the
 * third-party SDK initialization, while disagreeing only dismisses, so the dialog is shown again
 * on a later checkDisplay. Any dismissal advances the chain through onDestroyView.
 */
package com.example.sadas.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.SadaApplication
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.display_order.IDisplayOrder
import com.example.sadas.display_order.IDisplayOrderOperator
import com.example.sadas.ext.buildPolicySpannableString
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.putSpValue
import com.example.sadas.view.SadaTextView
import java.util.Locale

class PrivacyPolicyAgreeDialogFragment : BaseVmDialogFragment<BaseViewModel>(), IDisplayOrder {

    companion object {
        fun newInstance(): PrivacyPolicyAgreeDialogFragment {
            return PrivacyPolicyAgreeDialogFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Only outside touches are blocked here, and back-press cancellation is left as the
            // base class sets it.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun initView() {
        // LinkMovementMethod is needed for clickable spans in the text to react to taps, and the
        // transparent highlight below removes the coloured background a tapped link would
        // otherwise get.
        requireView().findViewById<SadaTextView>(R.id.tvPrivacyPolicyTextCn).movementMethod = LinkMovementMethod.getInstance()
        // The same string resource is built twice: once with Locale("zh") here, and once without a
        // locale argument for the second text view.
        requireView().findViewById<SadaTextView>(R.id.tvPrivacyPolicyTextCn).text = context?.buildPolicySpannableString(
            R.string.confirm_login_policy_text, R.color.text_color_eleven, Locale("zh"))
        requireView().findViewById<SadaTextView>(R.id.tvPrivacyPolicyTextCn).highlightColor = Color.TRANSPARENT
        requireView().findViewById<SadaTextView>(R.id.tvPrivacyPolicyTextUy).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<SadaTextView>(R.id.tvPrivacyPolicyTextUy).text = context?.buildPolicySpannableString(
            R.string.confirm_login_policy_text, R.color.text_color_eleven)
        requireView().findViewById<SadaTextView>(R.id.tvPrivacyPolicyTextUy).highlightColor = Color.TRANSPARENT
    }

    override fun initListener() {
        requireView().findViewById<SadaTextView>(R.id.tvDisagree).singleClick {
            dismiss()
        }
        requireView().findViewById<SadaTextView>(R.id.tvAgree).singleClick {
            // The key has to match the one read in checkDisplay. It is written before SDK
            // initialization, so agreement is stored even if that call fails.
            putSpValue("agree_privacy_policy_key", true)
            SadaApplication.getApplication().initThirdPartySdkWhenAgreePolicy()
            dismiss()
        }
    }

    fun show(manager: FragmentManager) {
        super.show(manager, "PrivacyPolicyAgreeDialogFragment")
    }

    override fun checkDisplay() {
        if (getSpValue("agree_privacy_policy_key", false)) {
            operator?.next()
        } else{
            val mainActivity = SadaActivityManager.getMainActivity()
            // With no main activity, the method returns without showing the dialog and without
            // calling next().
            val fragmentManager = mainActivity?.supportFragmentManager ?: return
            show(fragmentManager)
        }
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_privacy_policy_agree
    }


    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    private var operator: IDisplayOrderOperator? = null
    override fun setDisplayOrderOperator(operator: IDisplayOrderOperator) {
        this.operator = operator
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A configuration change recreates the dialog, so the chain only continues on a real dismissal.
        if (activity?.isChangingConfigurations == true) return
        // Runs for both agree and disagree, so the chain continues whatever the user chose.
        operator?.next()
    }
}
