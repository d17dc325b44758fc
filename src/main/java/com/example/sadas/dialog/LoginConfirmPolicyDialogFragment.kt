/*
 * Shows a policy notice before login whose text carries clickable spans for the user agreement and
 * privacy policy. Disagree just closes the dialog. Agree first runs onAgreeClickListener and then
 * closes, so the caller continues the login flow only through that callback.
 */
package com.example.sadas.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod

import androidx.fragment.app.FragmentManager

import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.ext.buildPolicySpannableString
import com.example.sadas.ext.singleClick
import com.example.sadas.view.SadaTextView

/**
 * 登录前浮层提示 用户协议、隐私政策 弹窗
 */
class LoginConfirmPolicyDialogFragment : BaseVmDialogFragment<BaseViewModel>() {

    companion object {
        fun newInstance() = LoginConfirmPolicyDialogFragment()
    }

    /**
     * 同意点击后回调
     */
    var onAgreeClickListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside does not close it, so the user has to choose agree or disagree.
        dialog.setCanceledOnTouchOutside(false) // 点击 Dialog 以外的区域不可以让 Dialog 消失
        return dialog
    }

    override fun layoutRes(): Int = R.layout.dialog_login_confirm_policy

    override fun viewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        // LinkMovementMethod makes the clickable spans in the built text respond to taps, and the
        // transparent highlight hides the tap background.
        requireView().findViewById<SadaTextView>(R.id.tvPrivacyPolicyText).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<SadaTextView>(R.id.tvPrivacyPolicyText).text =
            context?.buildPolicySpannableString(
                R.string.confirm_login_policy_text,
                R.color.text_color_eleven
            )
        requireView().findViewById<SadaTextView>(R.id.tvPrivacyPolicyText).highlightColor =
            Color.TRANSPARENT
    }

    override fun initListener() {
        requireView().findViewById<SadaTextView>(R.id.tvDisagree).singleClick {
            dismiss()
        }

        requireView().findViewById<SadaTextView>(R.id.tvAgree).singleClick {
            // The callback runs before dismiss. If it is null, agree simply closes the dialog.
            onAgreeClickListener?.invoke()
            dismiss()
        }
    }

    /**
     * 显示
     */
    fun show(manager: FragmentManager) {
        // A fixed tag is used for every show call.
        super.show(manager, "LoginConfirmPolicyDialogFragment")
    }
}
