/*
 * Shows the bound phone number masked, sends a verification code to it, and passes the old number
 * and the typed code on to ModifyBindPhoneActivity. A tap on the get-code button calls the view
 * model and disables the button. The fetch result comes back through the observer into
 * onFetchVerifyCodeResult. On success that sets remainSecond and starts countDownRun on a
 * main-looper handler, which reposts itself each second. remainSecond is the state the result
 * handler and the runnable share.
 */
package com.example.sadas.ui.change_bind_phone

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import com.example.sadas.R
import com.example.sadas.api.RequestOperateResult
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.needHideSoftInput
import com.example.sadas.ext.safePhone
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.ui.modify_bind_phone.ModifyBindPhoneActivity
import com.example.sadas.viewmodel.VerifyCodeViewModel
import kotlinx.android.synthetic.main.activity_change_bind_phone.*

class ChangeBindPhoneActivity : BaseVmActivity<VerifyCodeViewModel>() {
    // startActivity does nothing when context is null; the number it stores under
    // OLD_PHONE_NUMBER_KEY is read again in initView and in both click handlers.
    companion object {
        private const val OLD_PHONE_NUMBER_KEY = "old_phone_number_key"

        fun startActivity(context: Context?, oldPhoneNumber: String) {
            if (context == null) {
                return
            }
            val intent = Intent(context, ChangeBindPhoneActivity::class.java)
            intent.putExtra(OLD_PHONE_NUMBER_KEY, oldPhoneNumber)
            context.startActivity(intent)
        }
    }

    // Stays -1 until the first successful send, then counts down from 60.
    private var remainSecond: Int = -1

    private val countDownHandler: Handler = Handler(Looper.getMainLooper())
    private val countDownRun: Runnable = object : Runnable {
        override fun run() {
            // The value is decremented before it is shown, so posting with 60 first shows 59; 0 is
            // reached on the 60th run, about 59 seconds later, and then the label is reset.
            remainSecond -= 1
            if (remainSecond > 0) {
                // 继续倒计时
                tvGetVerifyCode.text = String.format(
                    getString(R.string.remain_time_get_verify_code_again_text),
                    remainSecond
                )
                tvGetVerifyCode.isEnabled = false
                countDownHandler.postDelayed(this, 1000)
            } else {
                tvGetVerifyCode.text = getString(R.string.get_verify_code_text)
                tvGetVerifyCode.isEnabled = true
                // This branch does not repost, so the countdown stops here; removeCallbacks also
                // drops any copy that is still queued.
                countDownHandler.removeCallbacks(this)
            }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.activity_change_bind_phone
    }

    override fun viewModelClass(): Class<VerifyCodeViewModel> {
        return VerifyCodeViewModel::class.java
    }

    override fun needInjectLoadingView(): Boolean {
        return true
    }

    override fun initView() {
        changeStatusBarDarkMode(true)

        // If the extra is missing, the text is set to null.
        tvCurrentPhoneNumber.text = intent.getStringExtra(OLD_PHONE_NUMBER_KEY)?.safePhone()
    }

    override fun initObserver() {
        mViewModel.fetchVerifyCodeResult.observe(this) {
            onFetchVerifyCodeResult(it)
        }
    }

    private fun onFetchVerifyCodeResult(result: RequestOperateResult) {
        if (!result.operateSuccess) {
            // The button was disabled on click, so a failed request re-enables it for a retry
            // without starting a countdown.
            tvGetVerifyCode.isEnabled = true
            return
        }
        showToast(R.string.verify_code_send_text)

        remainSecond = 60
        countDownHandler.post(countDownRun)
    }

    override fun initListener() {
        ivBack.singleClick {
            finish()
        }
        etInputVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button state is read from the field itself rather than from s, and is
                // enabled for any non-empty input.
                tvConfirm.isEnabled = etInputVerifyCode.text.toString().isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        tvGetVerifyCode.singleClick {
            // A missing extra sends an empty string as the number.
            mViewModel.fetchVerifyCode(intent.getStringExtra(OLD_PHONE_NUMBER_KEY) ?: "")

            // Stays disabled until onFetchVerifyCodeResult either re-enables it or the countdown
            // ends.
            tvGetVerifyCode.isEnabled = false
        }
        tvConfirm.singleClick {
            // Without the extra the tap does nothing.
            val oldPhoneNumber = intent.getStringExtra(OLD_PHONE_NUMBER_KEY) ?: return@singleClick

            ModifyBindPhoneActivity.startActivity(
                this,
                oldPhoneNumber,
                etInputVerifyCode.text.toString()
            )

            finish()
        }
    }

    override fun onDestroy() {
        countDownHandler.removeCallbacks(countDownRun)
        super.onDestroy()
    }

    // Every touch goes to needHideSoftInput on the code field before normal dispatch.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        etInputVerifyCode.needHideSoftInput(ev)
        return super.dispatchTouchEvent(ev)
    }
}
