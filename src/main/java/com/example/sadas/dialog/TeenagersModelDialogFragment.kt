/*
 * A prompt offering to turn on the teenager mode, run as one step of a display-order chain.
 * checkDisplay either skips straight to the next step or shows the dialog on the main activity. It
 * skips when the saved "teenagers_model_is_open" flag is set or enableShortVideoModule is on. Once
 * shown, the step ends when the dialog's view is destroyed, which calls operator.next(). The open
 * button sends a logged-out user to login and keeps the dialog up. A logged-in user goes to the
 * password setup screen and the dialog closes.
 */
package com.example.sadas.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.display_order.IDisplayOrder
import com.example.sadas.display_order.IDisplayOrderOperator
import com.example.sadas.ext.singleClick
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.ui.teenagers.TeenagersSetPwdActivity
import com.example.sadas.utils.getSpValue
import com.example.sadas.view.SadaTextView

class TeenagersModelDialogFragment : BaseVmDialogFragment<BaseViewModel>(),IDisplayOrder {

    companion object{
        fun newInstance() = TeenagersModelDialogFragment()
    }

    /**
     * Set by the chain through setDisplayOrderOperator before checkDisplay; while it is null,
     * neither the skip path nor onDestroyView can move the chain on.
     */
    private var operator: IDisplayOrderOperator?=null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun layoutRes(): Int = R.layout.dialog_teenagers_model
    override fun initView() {

    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.llOpen).singleClick {
            context?.run {
                // A logged-out user is only sent to login and the dialog stays open, so after
                // logging in they can tap open again.
                if (!isLogin()){
                     LoginActivity.startActivity(this)
                }else{
                    TeenagersSetPwdActivity.startActivity(context)
                    dismiss()
                }
            }
        }

        requireView().findViewById<SadaTextView>(R.id.tvIKnow).singleClick {
            dismiss()
        }
    }

    fun show(manager: FragmentManager){
        show(manager,"TeenagersModelDialogFragment")
    }

    /**
     * Either condition being true counts as nothing to show, so the chain moves on without this
     * dialog ever being created.
     */
    override fun checkDisplay() {
        if(getSpValue("teenagers_model_is_open", false) || enableShortVideoModule ){
            operator?.next()
        }else{
            SadaActivityManager.mainActivity?.supportFragmentManager?.run{
                show(this)
            }
        }
    }

    override fun setDisplayOrderOperator(operator: IDisplayOrderOperator) {
        this.operator = operator
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs however the dialog went away (either button, an outside touch or back), so the
        // chain always moves on after a shown dialog.
        operator?.next()
    }


    override fun viewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
}
