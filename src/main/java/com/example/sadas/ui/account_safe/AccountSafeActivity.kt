/*
 * Account-safety screen that carries the caller's phone number in its launch Intent and hands it
 * on to the unregister-account warning screen when that row is tapped. The companion startActivity
 * stores the number under a private key. initListener reads it back only at click time, so the
 * value passes through this screen unchanged.
 */
package com.example.sadas.ui.account_safe

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.singleClick
import com.example.sadas.ui.unregister_account_warning.UnregisterAccountWarningActivity

class AccountSafeActivity : BaseVmActivity<BaseViewModel>() {

    companion object {
        private const val CURRENT_PHONE_NUMBER_KEY = "current_phone_number_key"

        /**
         * Does nothing when context is null, because the safe call skips the whole block.
         */
        fun startActivity(context: Context?, currentPhoneNumber: String) {
            context?.run {
                val intent = Intent(this, AccountSafeActivity::class.java)
                intent.putExtra(CURRENT_PHONE_NUMBER_KEY, currentPhoneNumber)
                startActivity(intent)
            }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.activity_account_safe
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {
        changeStatusBarDarkMode(true)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).singleClick {
            finish()
        }

        findViewById<LinearLayout>(R.id.llUnregisterAccountContainer).singleClick {
            // A missing extra falls back to an empty string, so the warning screen always receives
            // a non-null number.
            val currentPhoneNumber = intent.getStringExtra(CURRENT_PHONE_NUMBER_KEY) ?: ""
            UnregisterAccountWarningActivity.startActivity(this, currentPhoneNumber)
            // Finishing here removes this screen from the back stack, so pressing back on the
            // warning screen does not return to it.
            finish()
        }
    }
}
