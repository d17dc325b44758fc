/*
 * Account deletion screen. It shows the masked phone number from the intent extra, and the user
 * can request a verification code for that number, which starts a 60-second countdown on the
 * button. The user then submits the code to delete the account. A get-code click disables the
 * button and calls fetchVerifyCode; the observer either starts the countdown or re-enables the
 * button. The countdown state remainSecond is shared by that observer and the repeating runnable.
 */
package com.example.sadas.ui.unregister_account

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.needHideSoftInput
import com.example.sadas.ext.safePhone
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import kotlinx.android.synthetic.main.activity_unregister_account.*

/**
 * 注销账户页面
 */
class UnregisterAccountActivity : BaseVmActivity<UnregisterAccountViewModel>() {
    // -1 means no countdown has started; a successful code request sets it to 60.
    private var remainSecond = -1
    private val countDownHandler = Handler(Looper.getMainLooper())
    private val countDownRun: Runnable = object : Runnable {
        override fun run() {
            // It decrements before drawing, so posting with 60 first shows 59. Each later run
            // shows one less, and the run that reaches 0 restores the label.
            remainSecond--
            if (remainSecond <= 0) {
                tvGetVerifyCode.text = getString(R.string.get_verify_code_text)
                tvGetVerifyCode.isEnabled = true
                // No new post is made on this branch, so the self-rescheduling chain ends here and
                // the button is usable again.
                countDownHandler.removeCallbacks(this)
            } else {
                tvGetVerifyCode.text =
                    String.format(getString(R.string.remain_time_get_verify_code_again_text), remainSecond)
                tvGetVerifyCode.isEnabled = false
                // The runnable reposts itself once per second until remainSecond drops to 0.
                countDownHandler.postDelayed(this, 1000)
            }
        }
    }


    override fun initView() {
        changeStatusBarDarkMode(true)
        // If the extra is missing, the safe call yields null and the text is set to null.
        tvCurrentPhoneNumber.text = intent.getStringExtra(CURRENT_PHONE_NUMBER_KEY)?.safePhone()
    }

    override fun initObserver() {
        mViewModel.fetchVerifyCodeResult.observe(this) {
            if (it.operateSuccess) {
                showToast(R.string.verify_code_send_text)
                remainSecond = 60
                // It is posted without delay, so the label switches to the countdown right away
                // instead of after one second.
                countDownHandler.post(countDownRun)
            }else{
                // This undoes the disable done in the get-code click handler, so a failed request
                // can be retried.
                tvGetVerifyCode.isEnabled = true
            }
        }

        mViewModel.unregisterAccountResult.observe(this) {
            if (it.operateSuccess) {
                showToast(R.string.unregister_account_success_text)
                // finish is posted to the view's queue, so it runs later on the main thread
                // instead of inside this observer callback.
                tvCurrentPhoneNumber.post { finish() }
            }
        }
    }

    override fun initListener() {
        ivBack.singleClick { finish() }

        etInputVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This reads the field rather than s; any non-empty code enables confirm, and
                // there is no length check.
                tvConfirm.isEnabled = etInputVerifyCode.text.toString().isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        tvGetVerifyCode.singleClick {
            // orEmpty turns a missing phone extra into an empty string instead of null.
            mViewModel.fetchVerifyCode(intent.getStringExtra(CURRENT_PHONE_NUMBER_KEY).orEmpty())
            // It is disabled at once to block repeat requests while the call is pending. Only the
            // failure observer or the end of the countdown turns it back on.
            tvGetVerifyCode.isEnabled = false
        }

        tvConfirm.singleClick {
            mViewModel.fetchUnregisterAccount(
                etInputVerifyCode.text.toString()
            )
        }
    }

    override fun layoutRes(): Int = R.layout.activity_unregister_account

    override fun onDestroy() {
        countDownHandler.removeCallbacks(countDownRun)
        super.onDestroy()
    }

    override fun viewModelClass(): Class<UnregisterAccountViewModel> =
        UnregisterAccountViewModel::class.java
    override fun needInjectLoadingView(): Boolean = true

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // This runs on every touch before normal dispatch, and super's result is returned
        // unchanged.
        needHideSoftInput(etInputVerifyCode, ev)
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        private const val CURRENT_PHONE_NUMBER_KEY = "current_phone_number_key"

        /**
         * A null context makes this a no-op; the number is passed under CURRENT_PHONE_NUMBER_KEY
         * for initView and the get-code click to read.
         */
        fun startActivity(context: Context?, currentPhoneNumber: String) {
            context?.let {
                Intent(context, UnregisterAccountActivity::class.java).run {
                    putExtra(CURRENT_PHONE_NUMBER_KEY, currentPhoneNumber)
                    context.startActivity(this)
                }
            }
        }
    }
}
