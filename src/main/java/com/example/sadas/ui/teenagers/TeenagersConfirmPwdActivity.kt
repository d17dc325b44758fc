/*
 * Second step of turning on teen mode: the user re-enters a four-character code, and it must match
 * the "pwd" extra passed in by the previous screen. A mismatch only shows a toast. A match asks
 * the view model to switch the mode on. When its refreshStatus emits true, the flag is stored,
 * every activity is finished and the app restarts at the splash screen.
 */
package com.example.sadas.ui.teenagers

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.ui.splash.SplashActivity
import com.example.sadas.utils.ToastUtils
import com.example.sadas.utils.putSpValue
import kotlinx.android.synthetic.main.activity_teenagers_confirm_pwd.*

class TeenagersConfirmPwdActivity : BaseVmActivity<TeenagersViewModel>() {
    override fun initView() {
        super.initView()
        changeStatusBarDarkMode(true)

        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Next is enabled only at exactly four characters; a null Editable gives null ==
                // 4, which is false, so the button stays disabled.
                tvNext.isEnabled = s?.length == 4
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        showInputMethod(etInput)
    }

    override fun initListener() {
        super.initListener()
        ivBack.singleClick { finish() }
        tvNext.singleClick {
            // If the "pwd" extra is absent, getStringExtra returns null, which never equals a
            // String, so every attempt ends in the mismatch toast.
            if (etInput.text.toString() != intent.getStringExtra("pwd")) {
                ToastUtils.showToast(this, getStringCompat(R.string.teenagers_model_pwd_not_equals_text))
            } else {
                // The entered text is sent rather than the extra; at this point the two are known
                // to be equal.
                mViewModel.changeIsOn(true, etInput.text.toString())
            }
        }

        // Only a true emission acts; false is ignored and the user stays on this screen.
        mViewModel.refreshStatus.observe(this) {
            if (it) {
                // The flag is written before the activity stack is cleared, so it is already
                // stored when the splash screen starts.
                putSpValue("teenagers_model_is_open", true)
                ToastUtils.showToast(this, getStringCompat(R.string.teenagers_model_already_open_text))
                //返回启动页
                SadaActivityManager.finishAllActivity()
                startActivity(Intent(this, SplashActivity::class.java))
            }
        }
    }

    override fun layoutRes(): Int = R.layout.activity_teenagers_confirm_pwd

    override fun viewModelClass(): Class<TeenagersViewModel> = TeenagersViewModel::class.java



    companion object {
        /**
         * A null context makes this a no-op; the code is carried as the "pwd" extra that the
         * confirm screen compares against.
         */
        fun startActivity(context: Context?, pwd: String) {
            context?.let {
                val intent = Intent(context, TeenagersConfirmPwdActivity::class.java).apply {
                    putExtra("pwd", pwd)
                }
                context.startActivity(intent)
            }
        }
    }
}
