/*
 * First step of turning on teen mode: the user types a four-character code. Next forwards it
 * unchanged to TeenagersConfirmPwdActivity, which does the checking. This screen is not finished,
 * so backing out of the confirm screen returns here. The view model class is declared but not
 * called in this file.
 */
package com.example.sadas.ui.teenagers

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.singleClick
import kotlinx.android.synthetic.main.activity_teenagers_set_pwd.*

class TeenagersSetPwdActivity : BaseVmActivity<TeenagersViewModel>() {
    override fun initView() {
        super.initView()
        changeStatusBarDarkMode(true)

        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same rule as the confirm screen: Next is enabled only when the input is exactly
                // four characters long.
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
            // The only check is the length gate above; matching and saving the code happen in the
            // confirm screen.
            TeenagersConfirmPwdActivity.startActivity(this, etInput.text.toString())
        }
    }

    override fun layoutRes(): Int = R.layout.activity_teenagers_set_pwd

    override fun viewModelClass(): Class<TeenagersViewModel> = TeenagersViewModel::class.java



    companion object {
        /**
         * A null context makes this a no-op.
         */
        fun startActivity(context: Context?) {
            context?.let {
                val intent = Intent(context, TeenagersSetPwdActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
