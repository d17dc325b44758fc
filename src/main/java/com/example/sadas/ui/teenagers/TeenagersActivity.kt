/*
 * Shows whether teen mode is on and sends the user either to close it or to set it up. The screen
 * text, the icons and the click target all depend on the same shared-preferences flag,
 * "teenagers_model_is_open", which defaults to false when unset. The close screen clears this
 * flag.
 */
package com.example.sadas.ui.teenagers

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.getSpValue
import com.example.sadas.view.SadaTextView

class TeenagersActivity : BaseVmActivity<TeenagersViewModel>() {

    override fun layoutRes() = R.layout.activity_teenagers

    override fun viewModelClass() = TeenagersViewModel::class.java

    override fun initView() {
        super.initView()
        changeStatusBarDarkMode(true)
        // When teen mode is open, the button offers to close it and the unlocked images are shown.
        // The else branch shows the locked images and offers to open it.
        if (getSpValue("teenagers_model_is_open", false)) {
            findViewById<SadaTextView>(R.id.tvNext).text =
                getStringCompat(R.string.teenagers_model_close_text)
            findViewById<SadaTextView>(R.id.tvStatus).text =
                getStringCompat(R.string.teenagers_model_already_open_text)
            findViewById<ImageView>(R.id.ivTeenagers).setImageResource(R.drawable.ic_qsn_unlock)
            findViewById<ImageView>(R.id.ivQsnLockSmall)
                .setImageResource(R.drawable.ic_qsn_unlock_small)
        } else {
            findViewById<SadaTextView>(R.id.tvNext).text =
                getStringCompat(R.string.teenagers_model_open_text)
            findViewById<SadaTextView>(R.id.tvStatus).text =
                getStringCompat(R.string.teenagers_model_not_open_text)
            findViewById<ImageView>(R.id.ivTeenagers).setImageResource(R.drawable.ic_qsn_lock)
            findViewById<ImageView>(R.id.ivQsnLockSmall)
                .setImageResource(R.drawable.ic_qsn_lock_small)
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.ivBack).singleClick { finish() }

        // The flag is read again at click time rather than taken from what initView showed, so the
        // destination always follows the stored value.
        findViewById<SadaTextView>(R.id.tvNext).singleClick {
            if (getSpValue("teenagers_model_is_open", false)) {
                TeenagersCloseActivity.startActivity(this)
            } else {
                TeenagersSetPwdActivity.startActivity(this)
            }
        }
    }

    companion object {
        /**
         * A null context starts nothing. Inside apply, startActivity resolves to the Context
         * method, not to this companion function.
         */
        fun startActivity(context: Context?) {
            context?.apply {
                startActivity(Intent(context, TeenagersActivity::class.java))
            }
        }
    }
}
