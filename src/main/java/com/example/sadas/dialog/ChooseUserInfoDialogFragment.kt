/*
 * Shows a one-time dialog that asks the user to pick a gender and an age range, and takes a turn
 * in a display-order chain through IDisplayOrder. checkDisplay either passes the turn straight to
 * the operator or shows the dialog on the main activity. Once the dialog shows, initData stores a
 * shared-preference flag so later checks skip it, and onDestroyView hands the turn onward.
 * Selections live only in the views' isSelected state, which the save handler reads to build the
 * upload.
 */
package com.example.sadas.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.display_order.IDisplayOrder
import com.example.sadas.display_order.IDisplayOrderOperator
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.putSpValue
import com.example.sadas.view.SadaTextView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChooseUserInfoDialogFragment :
    BaseVmDialogFragment<BaseViewModel>(),
    IDisplayOrder {

    companion object {

        fun newInstance(): ChooseUserInfoDialogFragment {
            return ChooseUserInfoDialogFragment()
        }
    }

    /**
     * Set by setDisplayOrderOperator before checkDisplay runs; while it is null, next is never
     * called.
     */
    private var operator: IDisplayOrderOperator? = null

    // Root view of the dialog's content
    private val vg: View
        get() = view!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    override fun initData() {
        // Written when the dialog initializes, not on save, so closing without saving still marks
        // it as shown.
        putSpValue("choose_user_info_display_key", true)
    }

    override fun initListener() {

        // Both the picture and the container select male, and tapping an already selected gender
        // does nothing.
        arrayOf(
            vg.findViewById<ImageView>(R.id.ivMalePic),
            vg.findViewById<LinearLayout>(R.id.llMaleContainer)
        ).forEach { view ->
            view.singleClick {
                if (vg.findViewById<LinearLayout>(R.id.llMaleContainer).isSelected) {
                    return@singleClick
                }
                // The genders are mutually exclusive: selecting one clears the other.
                vg.findViewById<LinearLayout>(R.id.llMaleContainer).isSelected = true
                vg.findViewById<LinearLayout>(R.id.llFemaleContainer).isSelected = false
                updateSaveBtnEnable()
            }
        }

        arrayOf(
            vg.findViewById<ImageView>(R.id.ivFemalePic),
            vg.findViewById<LinearLayout>(R.id.llFemaleContainer)
        ).forEach { view ->
            view.singleClick {
                if (vg.findViewById<LinearLayout>(R.id.llFemaleContainer).isSelected) {
                    return@singleClick
                }
                vg.findViewById<LinearLayout>(R.id.llFemaleContainer).isSelected = true
                vg.findViewById<LinearLayout>(R.id.llMaleContainer).isSelected = false
                updateSaveBtnEnable()
            }
        }

        // The handler re-checks the save button after every age tap because its enabled state
        // depends on both an age and a gender being picked.
        arrayOf(
            vg.findViewById<SadaTextView>(R.id.tvBelow18),
            vg.findViewById<SadaTextView>(R.id.tvBetween18And30),
            vg.findViewById<SadaTextView>(R.id.tvBetween31And40),
            vg.findViewById<SadaTextView>(R.id.tvBetween41And50),
            vg.findViewById<SadaTextView>(R.id.tvAbove50)
        ).forEach { view ->
            view.singleClick {
                updateAgeUI(view)
                updateSaveBtnEnable()
            }
        }

        vg.findViewById<SadaTextView>(R.id.tvSave).singleClick {
            // Age is the selected option's label, or empty if none is selected. Gender is 1 when
            // the male container is selected and 0 otherwise.
            val age = getSelectAgeTextView() ?: ""
            val gender = if (vg.findViewById<LinearLayout>(R.id.llMaleContainer).isSelected) {
                1
            } else {
                0
            }
            fetchUploadChooseUserInfo(age, gender)
            // The dialog dismisses right away without waiting for the upload, which runs in
            // GlobalScope and so is not tied to this fragment.
            dismiss()
        }
        vg.findViewById<ImageView>(R.id.ivClose).singleClick {
            dismiss()
        }
    }

    fun show(manager: FragmentManager) {
        super.show(manager, "ChooseUserInfoDialogFragment")
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_choose_user_info
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun checkDisplay() {
        // If the flag is already true, the dialog is skipped and the chain moves on immediately.
        if (getSpValue("choose_user_info_display_key", false)) {
            operator?.next()
        } else {
            val hostFm =
                SadaActivityManager.mainActivity?.supportFragmentManager
                    ?: return
            show(hostFm)
        }
    }

    override fun setDisplayOrderOperator(operator: IDisplayOrderOperator) {
        this.operator = operator
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs whenever the view is torn down, by save or by close, and hands the chain to the
        // next item.
        operator?.next()
    }

    private fun updateAgeUI(beClickAgeView: View) {
        // Tapping the age that is already selected does nothing. Otherwise all five options are
        // cleared and only the tapped one is selected, so at most one is ever selected.
        if (beClickAgeView.isSelected) {
            return
        }
        arrayOf(
            vg.findViewById<SadaTextView>(R.id.tvBelow18),
            vg.findViewById<SadaTextView>(R.id.tvBetween18And30),
            vg.findViewById<SadaTextView>(R.id.tvBetween31And40),
            vg.findViewById<SadaTextView>(R.id.tvBetween41And50),
            vg.findViewById<SadaTextView>(R.id.tvAbove50)
        ).forEach { view ->
            view.isSelected = false
        }
        beClickAgeView.isSelected = true
    }

    private fun updateSaveBtnEnable() {
        // For example, an age picked with no gender leaves the button disabled, and picking a
        // gender as well enables it.
        vg.findViewById<SadaTextView>(R.id.tvSave).isEnabled =
            getSelectAgeTextView().isNullOrEmpty().not() &&
                    (vg.findViewById<LinearLayout>(R.id.llMaleContainer).isSelected ||
                            vg.findViewById<LinearLayout>(R.id.llFemaleContainer).isSelected)
    }

    private fun getSelectAgeTextView(): String? {
        // Returns the label text of the first selected age option, or null when none is selected.
        return arrayOf(
            vg.findViewById<SadaTextView>(R.id.tvBelow18),
            vg.findViewById<SadaTextView>(R.id.tvBetween18And30),
            vg.findViewById<SadaTextView>(R.id.tvBetween31And40),
            vg.findViewById<SadaTextView>(R.id.tvBetween41And50),
            vg.findViewById<SadaTextView>(R.id.tvAbove50)
        ).find { it.isSelected }?.text?.toString()
    }

    private fun fetchUploadChooseUserInfo(age: String, gender: Int) {
        GlobalScope.launch {
            uploadChooseUserInfoBlock(
                age,
                gender,
            )
        }

    }

    private suspend fun uploadChooseUserInfoBlock(age: String, gender: Int) {
        runCatching { RetrofitClient.API_SERVICE.uploadChooseUserInfo(age, gender) }
    }
}
