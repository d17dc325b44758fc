/*
 * Lets the user turn teen mode off by entering a four-character password. The next button is
 * enabled only while the input holds exactly four characters. Tapping it passes the text to
 * changeIsOn with false. When refreshStatus emits true, the stored open flag is cleared, a toast
 * is shown, SadaActivityManager.finishAllActivity is called and the splash screen is started
 * again.
 */
package com.example.sadas.ui.teenagers

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.ui.splash.SplashActivity
import com.example.sadas.utils.ToastUtils
import com.example.sadas.utils.putSpValue
import com.example.sadas.view.SadaEditTextView
import com.example.sadas.view.SadaTextView

class TeenagersCloseActivity : BaseVmActivity<TeenagersViewModel>() {

    override fun layoutRes() = R.layout.activity_teenagers_close_pwd

    override fun viewModelClass() = TeenagersViewModel::class.java

    override fun initView() {
        super.initView()
        changeStatusBarDarkMode(true)
        findViewById<SadaEditTextView>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // do nothing
            }

            // Runs after every edit. A null, three-character or five-character text disables the
            // button, while exactly four characters enable it.
            override fun afterTextChanged(s: Editable?) {
                findViewById<SadaTextView>(R.id.tvNext).apply {
                    isEnabled = s != null && s.length == 4
                }
            }
        })
        // The keyboard opens on the input as soon as the view is set up, so the user can type
        // straight away.
        showInputMethod(findViewById<SadaEditTextView>(R.id.etInput))
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.ivBack).singleClick { finish() }

        findViewById<SadaTextView>(R.id.tvNext).singleClick {
            mViewModel.changeIsOn(false, findViewById<SadaEditTextView>(R.id.etInput).text.toString())
        }

        findViewById<SadaTextView>(R.id.tvForgetPwd).singleClick { }

        // A false value does nothing, which leaves the user on this screen with the stored flag
        // unchanged.
        mViewModel.refreshStatus.observe(this) {
            if (it) {
                // The flag is written before the restart, so screens that read it afterwards, such
                // as TeenagersActivity, see teen mode as closed.
                putSpValue("teenagers_model_is_open", false)
                ToastUtils.showToast(this, getStringCompat(R.string.teenagers_model_already_close_text))
                SadaActivityManager.finishAllActivity()
                this.startActivity(Intent(this, SplashActivity::class.java))
            }
        }
    }

    companion object {
        /**
         * A null context starts nothing; otherwise the close screen opens from the caller's
         * context.
         */
        fun startActivity(context: Context?) {
            context?.apply {
                startActivity(Intent(context, TeenagersCloseActivity::class.java))
            }
        }
    }
}
