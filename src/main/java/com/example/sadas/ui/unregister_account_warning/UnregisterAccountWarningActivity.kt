/*
 * Shows a warning screen before account deletion. startActivity stores the current phone number as
 * an extra, and the next-step button reads it back to open UnregisterAccountActivity, or shows a
 * toast when no number came in. The back icon just closes the screen.
 */
package com.example.sadas.ui.unregister_account_warning

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.ui.unregister_account.UnregisterAccountActivity
import com.example.sadas.view.SadaTextView

/**
 * 类功能：注销账户警示页
 */
class UnregisterAccountWarningActivity : BaseVmActivity<BaseViewModel>() {

    //入参参数
    companion object {
        /**
         * Written by startActivity and read by the next-step listener, so both sides must use this
         * same key.
         */
        private const val CURRENT_PHONE_NUMBER_KEY = "current_phone_number_key"
        /**
         * Does nothing when context is null; the number is stored unchecked, so an empty string
         * still reaches the listener's check.
         */
        fun startActivity(context: Context?, currentPhoneNumber: String) {
            context?.let {
                val intent = Intent(context, UnregisterAccountWarningActivity::class.java)
                intent.putExtra(CURRENT_PHONE_NUMBER_KEY, currentPhoneNumber)
                it.startActivity(intent)
            }
        }
    }


    override fun layoutRes(): Int {
        return R.layout.activity_unregister_account_warning
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }


    override fun initView() {
        //切换状态栏字体颜色为黑色
        changeStatusBarDarkMode(true)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).singleClick {
            finish()
        }
        findViewById<SadaTextView>(R.id.tvNextStep).singleClick {
            val currentPhoneNumber = intent.getStringExtra(CURRENT_PHONE_NUMBER_KEY)
            // Null means the extra was never set, and empty means "" was passed; either way the
            // screen stays open after the toast.
            if (currentPhoneNumber.isNullOrEmpty()) {
                showToast(R.string.please_bind_phone_first_text)
                return@singleClick
            }
            UnregisterAccountActivity.startActivity(this, currentPhoneNumber)
            // Finishing here means pressing back on the unregister screen skips this warning.
            finish()
        }
    }

}
