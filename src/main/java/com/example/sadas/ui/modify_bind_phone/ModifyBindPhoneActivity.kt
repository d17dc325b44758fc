/*
 * Lets the user change a bound phone number. startActivity passes in the old number and the old
 * verification code as Intent extras. The user then enters a new number, requests a code for it
 * and confirms. The result of the code request drives a 60-second countdown, run on a main-looper
 * Handler, that relabels and locks the get-code button. The modify result either closes the screen
 * or opens LoginActivity with two comma-separated values taken from operateParams.
 */
package com.example.sadas.ui.modify_bind_phone

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.hideSoftInput
import com.example.sadas.ext.phoneNumber
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.touchEventInView
import com.example.sadas.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_modify_bind_phone.*

class ModifyBindPhoneActivity : BaseVmActivity<ModifyBindPhoneViewModel>() {

    companion object {
        private const val OLD_PHONE_NUMBER_KEY = "old_phone_number_key"

        private const val OLD_PHONE_VERIFY_CODE_KEY = "old_phone_verify_code_key"

        /**
         * Does nothing when context is null; the two strings become extras that initView and the
         * confirm click read back later.
         */
        fun startActivity(context: Context?, oldPhoneNumber: String, oldPhoneVerifyCode: String) {
            context?.let { notNullContext ->
                val intent = Intent(notNullContext, ModifyBindPhoneActivity::class.java)
                intent.putExtra(OLD_PHONE_NUMBER_KEY, oldPhoneNumber)
                intent.putExtra(OLD_PHONE_VERIFY_CODE_KEY, oldPhoneVerifyCode)
                notNullContext.startActivity(intent)
            }
        }
    }

    // Seconds left in the resend countdown; it stays -1 until the first successful code request
    // sets it to 60.
    private var remainSecond = -1

    private val countDownHandler = Handler(Looper.getMainLooper())

    // Decrements before checking. Starting from 60, the first run shows 59, and the run that
    // reaches 0 restores the default label, re-enables the button and posts nothing further. Every
    // other run reposts itself one second later.
    private val countDownRun = object : Runnable {
        override fun run() {
            remainSecond -= 1
            if (remainSecond <= 0) {
                tvGetVerifyCode.text = getString(R.string.get_verify_code_text)
                tvGetVerifyCode.isEnabled = true
                countDownHandler.removeCallbacks(this)
            } else {
                tvGetVerifyCode.text =
                    String.format(getString(R.string.remain_time_get_verify_code_again_text), remainSecond)
                tvGetVerifyCode.isEnabled = false
                countDownHandler.postDelayed(this, 1000L)
            }
        }

    }

    // The event is always handed on to super afterwards, so taps on other controls still reach
    // them after the inputs lose focus.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!etInputPhoneNumber.touchEventInView(ev) && !etInputVerifyCode.touchEventInView(ev)) {
            etInputPhoneNumber.clearFocus()
            etInputPhoneNumber.hideSoftInput()
            etInputVerifyCode.clearFocus()
            etInputVerifyCode.hideSoftInput()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun layoutRes(): Int {
        return R.layout.activity_modify_bind_phone
    }

    override fun initView() {
        changeStatusBarDarkMode(true)
        tvCurrentPhoneNumber.text = intent.getStringExtra(OLD_PHONE_NUMBER_KEY)
    }

    override fun initObserver() {
        // On failure the button, which was disabled when clicked, is enabled again so the user can
        // retry. On success the countdown keeps it disabled.
        mViewModel.fetchVerifyCodeResult.observe(this) { operateResult ->
            if (operateResult.operateSuccess) {
                showToast(R.string.verify_code_send_text)
                remainSecond = 60
                // post runs countDownRun without delay, so the first label the user sees counts
                // from 59.
                countDownHandler.post(countDownRun)
            } else {
                tvGetVerifyCode.isEnabled = true
            }
        }
        mViewModel.modifyPhoneNumberRequestResult.observe(this) { operateResult ->
            if (operateResult.operateSuccess) {
                finish()
            } else {
                // An empty operateParams leaves the screen unchanged. Otherwise the text before
                // and after the first comma become the two arguments to
                // LoginActivity.startActivity.
                if (operateResult.operateParams.isNotEmpty()) {
                    LoginActivity.startActivity(
                        this,
                        operateResult.operateParams.split(",")[0],
                        operateResult.operateParams.split(",")[1]
                    )
                }
            }
        }
    }

    override fun initListener() {
        ivBack singleClick {
            finish()
        }
        etInputPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field itself rather than s; the clear icon shows only while the field
                // holds text.
                ivClearInputPhoneNumber.visibility = if (etInputPhoneNumber.text.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // Uses the same rule as the verify-code watcher, so confirm reflects both fields
                // whichever one changed: the number must pass phoneNumber() and the code must be
                // non-empty.
                tvConfirm.isEnabled = etInputPhoneNumber.text.toString().phoneNumber() && etInputVerifyCode.text.isNullOrEmpty().not()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        ivClearInputPhoneNumber singleClick {
            etInputPhoneNumber.setText("")
        }
        etInputVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvConfirm.isEnabled = etInputPhoneNumber.text.toString().phoneNumber() && etInputVerifyCode.text.isNullOrEmpty().not()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // Checks the number locally before any request is made. The button then stays disabled
        // until fetchVerifyCodeResult reports back.
        tvGetVerifyCode singleClick {
            if (etInputPhoneNumber.text.toString().phoneNumber().not()) {
                showToast(R.string.please_input_correct_phone_number_text)
                return@singleClick
            }
            mViewModel.fetchVerifyCode(etInputPhoneNumber.text.toString())
            tvGetVerifyCode.isEnabled = false
        }
        tvConfirm singleClick {
            // Sends the new number, the new code and the old code from the launching Intent,
            // falling back to an empty string when that extra is missing.
            mViewModel.fetchModifyPhoneNumber(
                etInputPhoneNumber.text.toString(),
                etInputVerifyCode.text.toString(),
                intent.getStringExtra(OLD_PHONE_VERIFY_CODE_KEY) ?: ""
            )
        }
    }

    override fun onDestroy() {
        countDownHandler.removeCallbacks(countDownRun)
        super.onDestroy()
    }

    override fun viewModelClass(): Class<ModifyBindPhoneViewModel> {
        return ModifyBindPhoneViewModel::class.java
    }

    override fun needInjectLoadingView(): Boolean {
        return true
    }

}
