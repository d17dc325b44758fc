/*
 * Phone-binding screen where the user enters a phone number, requests a verify code and then
 * submits both to BindPhoneViewModel. Tapping the code button disables it and calls
 * fetchVerifyCode. The fetchVerifyCodeResult observer then either re-enables the button on failure
 * or starts a 60-second countdown that keeps it disabled. Two TextWatchers enable the confirm
 * button only while the number passes phoneNumber and a code has been typed. A successful
 * bindPhoneNumberRequestResult closes the screen, and a touch outside both inputs drops their
 * focus and hides the keyboard.
 */
package com.example.sadas.ui.bind_phone

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.phoneNumber
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.hideSoftInput
import com.example.sadas.ext.touchEventInView
import com.example.sadas.view.SadaEditTextView
import com.example.sadas.view.SadaTextView

class BindPhoneActivity : BaseVmActivity<BindPhoneViewModel>() {

    companion object {
        fun startActivity(context: Context?) {
            context?.run {
                val intent = Intent(this, BindPhoneActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.activity_bind_phone
    }

    override fun viewModelClass(): Class<BindPhoneViewModel> {
        return BindPhoneViewModel::class.java
    }

    /**
     * Seconds left before another code request. It stays -1 until a successful send sets it to 60,
     * and the runnable decrements it before checking.
     */
    private var remainSecond = -1
    /**
     * Bound to the main looper, so the runnable can update views directly.
     */
    private val countDownHandler = Handler(Looper.getMainLooper())

    // Ticks once a second until the verify code may be requested again
    private val countDownRun = object : Runnable {
        override fun run() {
            remainSecond--

            if (remainSecond <= 0) {
                findViewById<SadaTextView>(R.id.tvGetVerifyCode).text =
                    getString(R.string.get_verify_code_text)
                findViewById<SadaTextView>(R.id.tvGetVerifyCode).isEnabled = true
                countDownHandler.removeCallbacks(this)
            } else {
                findViewById<SadaTextView>(R.id.tvGetVerifyCode).text =
                    String.format(getString(R.string.remain_time_get_verify_code_again_text), remainSecond)
                findViewById<SadaTextView>(R.id.tvGetVerifyCode).isEnabled = false
                // The runnable reposts itself one second later, and this self-posting is the only
                // thing that keeps the countdown going.
                countDownHandler.postDelayed(this, 1000)
            }
        }
    }

    override fun initView() {
        changeStatusBarDarkMode(true)
    }

    override fun initObserver() {
        mViewModel.fetchVerifyCodeResult.observe(this) {
            // On failure the button is re-enabled, because the click handler disabled it before
            // the request, and no countdown starts.
            if (!it.operateSuccess) {
                findViewById<SadaTextView>(R.id.tvGetVerifyCode).isEnabled = true
                return@observe
            }

            showToast(this, R.string.verify_code_send_text)
            // The immediate first run takes this to 59, so the label counts 59 down to 1 and the
            // button becomes usable about 59 seconds later.
            remainSecond = 60
            countDownHandler.post(countDownRun)
        }

        mViewModel.bindPhoneNumberRequestResult.observe(this) {
            // A failed bind leaves the screen open so the user can try again, and only success
            // finishes it.
            if (!it.operateSuccess) {
                return@observe
            }

            finish()
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).singleClick {
            finish()
        }

        findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Reads both fields from their views rather than from s: the clear icon shows while
            // the number is non-empty, and confirm needs a valid number plus a non-empty code.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<ImageView>(R.id.ivClearInputPhoneNumber).visibility =
                    if (findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).text.isNullOrEmpty()) View.GONE else View.VISIBLE

                findViewById<SadaTextView>(R.id.tvConfirm).isEnabled =
                    phoneNumber(findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).text.toString())
                            && !findViewById<SadaEditTextView>(R.id.etInputVerifyCode).text.isNullOrEmpty()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<ImageView>(R.id.ivClearInputPhoneNumber).singleClick {
            findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).setText("")
        }

        findViewById<SadaEditTextView>(R.id.etInputVerifyCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Applies the same confirm rule as the phone watcher, so editing either field keeps
            // the button up to date.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<SadaTextView>(R.id.tvConfirm).isEnabled =
                    phoneNumber(findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).text.toString())
                            && !findViewById<SadaEditTextView>(R.id.etInputVerifyCode).text.isNullOrEmpty()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<SadaTextView>(R.id.tvGetVerifyCode).singleClick {
            // An invalid number only shows a toast, and the button stays enabled because no
            // request is made.
            if (!phoneNumber(findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).text.toString())) {
                showToast(this, R.string.please_input_correct_phone_number_text)
                return@singleClick
            }

            mViewModel.fetchVerifyCode(findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).text.toString())

            // Disabled right after the request so repeated taps cannot send again while it is
            // pending. The observer decides whether it comes back.
            findViewById<SadaTextView>(R.id.tvGetVerifyCode).isEnabled = false
        }

        findViewById<SadaTextView>(R.id.tvConfirm).singleClick {
            // Sends the current field text with no check of its own, relying on the watchers
            // having enabled confirm only for a valid number and a non-empty code.
            mViewModel.fetchBindPhoneNumber(
                findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).text.toString(),
                findViewById<SadaEditTextView>(R.id.etInputVerifyCode).text.toString()
            )
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A touch that lands in neither input clears focus and hides the keyboard for both. The
        // event is still passed to super, so the touched view handles it normally.
        if (!findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).touchEventInView(ev)
            && !findViewById<SadaEditTextView>(R.id.etInputVerifyCode).touchEventInView(ev)
        ) {
            findViewById<SadaEditTextView>(R.id.etInputPhoneNumber).let {
                it.clearFocus()
                it.hideSoftInput()
            }

            findViewById<SadaEditTextView>(R.id.etInputVerifyCode).let {
                it.clearFocus()
                it.hideSoftInput()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        countDownHandler.removeCallbacks(countDownRun)
        super.onDestroy()
    }

    override fun needInjectLoadingView(): Boolean {
        return true
    }
}
