/*
 * Lets a logged-in user edit their nickname: the caller passes the current nickname as an Intent
 * extra, and the screen pre-fills it. Each edit updates a red character counter and the confirm
 * button, and confirming sends the text to the view model. The screen closes only after the
 * observed result reports success.
 */
package com.example.sadas.ui.modify_nickname

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import androidx.core.text.HtmlCompat
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.needHideSoftInput
import com.example.sadas.ext.showSoftInput
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_modify_nickname.*

/**
 * 修改昵称
 */
class ModifyNicknameActivity : BaseVmActivity<ModifyNicknameViewModel>() {

    override fun layoutRes() = R.layout.activity_modify_nickname

    override fun viewModelClass() = ModifyNicknameViewModel::class.java

    override fun needInjectLoadingView(): Boolean = true

    override fun initView() {
        changeStatusBarDarkMode(true)
        // Drawn once here so the counter shows before any typing; the text watcher redraws it on
        // each later change.
        setInputTextLimit()
    }

    override fun initListener() {
        ivBack.singleClick {
            finish()
        }
        etInputNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setInputTextLimit()
                // Confirm is enabled when the field holds at least one character and disabled when
                // it is empty.
                tvConfirm.isEnabled = !etInputNickname.text.isNullOrEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        tvConfirm.singleClick {
            val inputText = etInputNickname.text.toString()
            mViewModel.fetchModifyNickname(inputText)
        }

        // Set after the watcher is attached, so the pre-filled text passes through onTextChanged
        // and updates both the counter and the confirm button.
        val oldNickname = intent.getStringExtra(OLD_NICKNAME_KEY)
        etInputNickname.setText(oldNickname)
        etInputNickname.showSoftInput()
    }

    override fun initObserver() {
        mViewModel.modifyNicknameResult.observe(this) {
            if (!it.operateSuccess) {
                return@observe
            }
            showToast(R.string.modify_nickname_success_text)
            // finish is posted, so it runs after this observer callback returns rather than inside
            // it.
            tvConfirm.post {
                finish()
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        etInputNickname.needHideSoftInput(ev)
        return super.dispatchTouchEvent(ev)
    }

    private fun setInputTextLimit() {
        // Shows the character count in red followed by a fixed 30; for example, "abc" renders as
        // 3/30.
        tvInputTextLimit.text = HtmlCompat.fromHtml(
            "<font color='#FB0000'>${etInputNickname.text.toString().length}</font>/30",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }


    companion object {
        private const val OLD_NICKNAME_KEY = "old_nickname_key"
        fun startActivity(context: Context?, oldNickname: String) {
            // A null context does nothing, and a logged-out user is sent to login instead of this
            // screen.
            context ?: return
            if (!isLogin()) {
                LoginActivity.startActivity(context)
                return
            }
            context.startActivity(Intent(context, ModifyNicknameActivity::class.java).apply {
                putExtra(OLD_NICKNAME_KEY, oldNickname)
            })
        }
    }

}
