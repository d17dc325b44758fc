/*
 * Runs the login screen, which offers phone-and-verify-code login or WeChat login, both gated on
 * accepting the privacy policy. Text watchers keep the login button enabled only while the phone
 * number is valid and a code has been typed. A code request goes to the view model, and a
 * successful result starts a 60-second countdown run on the main-looper handler. A WeChat access
 * token arrives over LiveEventBus under "wx_login_access_token" and is passed to the view model.
 * Either login result saves the store, records policy consent and finishes the screen.
 */
package com.example.sadas.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View.GONE
import android.view.View.VISIBLE
import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.api.RequestOperateResult
import com.example.sadas.api.domain.LoginResultApiData
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.dialog.LoginConfirmPolicyDialogFragment
import com.example.sadas.ext.buildPolicySpannableString
import com.example.sadas.ext.phoneNumber
import com.example.sadas.ext.requestWeChatLogin
import com.example.sadas.ext.containsUighur
import com.example.sadas.ext.hideSoftInput
import com.example.sadas.ext.showSoftInput
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.touchEventInView
import com.example.sadas.store.saveLoginStore
import com.example.sadas.utils.putSpValue
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzx.starrysky.utils.orDef
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseVmActivity<LoginViewModel>() {

    companion object {

        private const val PHONE_NUMBER_KEY = "phone_number_key"
        private const val VERIFY_CODE_KEY = "verify_code_key"

        /**
         * A null context does nothing; the empty-string defaults land in the input fields, which
         * initListener fills from these extras.
         */
        fun startActivity(context: Context?, phoneNumber: String = "", verifyCode: String = "") {
            context?.let {
                val intent = Intent(context, LoginActivity::class.java).apply {
                    putExtra(PHONE_NUMBER_KEY, phoneNumber)
                    putExtra(VERIFY_CODE_KEY, verifyCode)
                }
                it.startActivity(intent)
            }
        }

    }

    // Stays -1 until a code is sent, when it is set to 60; each tick decrements before displaying,
    // so the button shows 59 down to 1, then resets when the value reaches 0.
    private var remainSecond = -1
    private val countDownHandler = Handler(Looper.getMainLooper())
    private val countDownRun = object : Runnable {
        override fun run() {
            remainSecond--
            when {
                remainSecond <= 0 -> {
                    tvGetVerifyCode.text = getString(R.string.get_verify_code_text)
                    tvGetVerifyCode.isEnabled = true
                    // Clears any still-queued post of this runnable so no further tick fires after
                    // the button is restored.
                    countDownHandler.removeCallbacks(this)
                }
                else -> {
                    tvGetVerifyCode.text =
                        String.format(
                            getString(R.string.remain_time_get_verify_code_again_text),
                            remainSecond
                        )
                    tvGetVerifyCode.isEnabled = false
                    // Each tick schedules the next one second later, so the countdown continues
                    // only while the value is above zero.
                    countDownHandler.postDelayed(this, 1000)
                }
            }
        }
    }

    override fun initView() {
        changeStatusBarDarkMode(true)

        // The policy checkbox sits on the left or right depending on the title's script
        ivSelectPolicyStateLeft.visibility =
            if (tvLoginTitle.text.toString().containsUighur()) GONE else VISIBLE
        // Exactly one of the two checkboxes is visible, and doLogin only trusts the selected state
        // of the visible one.
        ivSelectPolicyStateRight.visibility =
            if (tvLoginTitle.text.toString().containsUighur()) VISIBLE else GONE

        // The movement method lets taps reach the clickable spans in the policy text, and the
        // transparent highlight hides the tap colour.
        tvLoginPolicyText.movementMethod = LinkMovementMethod.getInstance()
        tvLoginPolicyText.text = buildPolicySpannableString(
            R.string.login_tip_text,
            R.color.text_color_seven
        )
        tvLoginPolicyText.highlightColor = Color.TRANSPARENT
    }

    override fun initListener() {
        ivBack.singleClick {
            onBackPressed()
        }

        ivCustomerService.singleClick(CustomerServiceClickListener)

        etInputPhoneNumber.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Both watchers compute the same condition, so a change in either field refreshes the
            // login button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                ivClearInputPhoneNumber.visibility =
                    if (etInputPhoneNumber.text.isNullOrEmpty()) GONE else VISIBLE
                tvVerifyCodeLogin.isEnabled =
                    etInputPhoneNumber.text.toString().phoneNumber() &&
                            etInputVerifyCode.text.isNullOrEmpty().not()
            }

        })

        ivClearInputPhoneNumber.singleClick {
            // Replacing the text fires the watcher above, which hides this clear icon and disables
            // the login button.
            etInputPhoneNumber.text = Editable.Factory.getInstance().newEditable("")
        }

        etInputVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvVerifyCodeLogin.isEnabled =
                    etInputPhoneNumber.text.toString().phoneNumber() &&
                            etInputVerifyCode.text.isNullOrEmpty().not()
            }
        })

        listOf(ivSelectPolicyStateLeft, ivSelectPolicyStateRight).forEach {
            it.singleClick(PolicyStateClickListener(it))
        }

        tvGetVerifyCode.singleClick {
            val phoneNumber = etInputPhoneNumber.text.toString()
            if (phoneNumber.phoneNumber()) {
                mViewModel.fetchVerifyCode(etInputPhoneNumber.text.toString())
                // Disabled to block repeat requests; it becomes clickable again when the request
                // fails or the countdown ends.
                tvGetVerifyCode.isEnabled = false
            } else {
                showToast(R.string.please_input_correct_phone_number_text)
            }
        }

        tvVerifyCodeLogin.singleClick {
            doLogin(0)
        }

        llWechatLogin.singleClick {
            doLogin(1)
        }

        // Prefilled after the watchers are attached, so the clear icon and the login button state
        // match the passed-in values at once.
        etInputPhoneNumber.text =
            Editable.Factory.getInstance().newEditable(intent.getStringExtra(PHONE_NUMBER_KEY) ?: "")

        etInputVerifyCode.text =
            Editable.Factory.getInstance().newEditable(intent.getStringExtra(VERIFY_CODE_KEY) ?: "")
    }

    override fun initObserver() {
        mViewModel.fetchVerifyCodeResult.observe(this) {
            onFetchVerifyCodeResult(it)
        }

        mViewModel.loginResult.observe(this) {
            onLoginResult(it)
        }

        LiveEventBus
            .get("wx_login_access_token", String::class.java)
            .observe(this) { accessToken ->
                if (accessToken.isNotEmpty()) {
                    mViewModel.fetchWechatLogin(accessToken)
                }
            }
    }

    private fun onFetchVerifyCodeResult(result: RequestOperateResult) {
        // On failure the button is re-enabled and no countdown starts.
        if (result.operateSuccess.not()) {
            tvGetVerifyCode.isEnabled = true
            return
        }

        etInputVerifyCode.showSoftInput()
        showToast(R.string.verify_code_send_text)
        remainSecond = 60
        countDownHandler.post(countDownRun)
    }

    private fun onLoginResult(data: LoginResultApiData) {
        showToast(R.string.login_success_text)
        saveLoginStore(data)
        // Saves the policy acceptance that doLogin required before either login could start.
        putSpValue("agree_privacy_policy_key", true)
        // Finishing is posted to the view's queue, so it runs after the current message has shown
        // the toast and saved the login data.
        llWechatLogin.post {
            finish()
        }
    }

    // A touch outside both inputs drops their focus and hides the keyboard; the event still goes
    // to super, so buttons receive their clicks.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (etInputPhoneNumber.touchEventInView(ev).not() &&
            etInputVerifyCode.touchEventInView(ev).not()
        ) {
            etInputPhoneNumber.clearFocus()
            etInputPhoneNumber.hideSoftInput()
            etInputVerifyCode.clearFocus()
            etInputVerifyCode.hideSoftInput()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending tick so the runnable does not update views after the activity is
        // destroyed.
        countDownHandler.removeCallbacks(countDownRun)
    }

    /**
     * @param loginType 0 for verify code login, otherwise WeChat login
     */
    private fun doLogin(loginType: Int) {
        // A hidden checkbox that is selected does not count; for example, left visible but
        // unselected and right selected means the dialog is still shown.
        val needToAgreePrivacyPolicy =
            !((ivSelectPolicyStateLeft.visibility == VISIBLE && ivSelectPolicyStateLeft.isSelected) ||
                    (ivSelectPolicyStateRight.visibility == VISIBLE && ivSelectPolicyStateRight.isSelected))
        if (needToAgreePrivacyPolicy) {
            LoginConfirmPolicyDialogFragment.newInstance().also { dialog ->
                // Agreeing selects both checkboxes and then clicks the original trigger again, so
                // doLogin runs anew and this time passes the check.
                dialog.onAgreeClickListener = {
                    ivSelectPolicyStateLeft.isSelected = true
                    ivSelectPolicyStateRight.isSelected = true
                    if (loginType == 0) {
                        tvVerifyCodeLogin.performClick()
                    } else {
                        llWechatLogin.performClick()
                    }
                }
            }.show(supportFragmentManager)
            return
        } else {
            // Third-party SDK setup happens only once agreement is confirmed, before either login
            // path proceeds.
            SadaApplication.application.initThirdPartySdkWhenAgreePolicy()
        }
        if (loginType == 0) {
            mViewModel.fetchVerifyCodeLogin(
                etInputPhoneNumber.text.toString(),
                etInputVerifyCode.text.toString()
            )
        } else {
            // A second WeChat authorization request is skipped while the view model's WeChat login
            // job is still active.
            if (mViewModel.wechatLoginJob?.isActive.orDef()) {
                return
            }

            // The resulting access token comes back through the LiveEventBus observer registered
            // in initObserver.
            SadaApplication.wxApi.requestWeChatLogin()
        }
    }

    override fun layoutRes(): Int {
        return R.layout.activity_login
    }

    override fun needInjectLoadingView(): Boolean = true

    override fun viewModelClass(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

}
