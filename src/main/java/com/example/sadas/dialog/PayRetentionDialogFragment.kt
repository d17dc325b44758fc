/*
 * Shows a retention dialog with up to three poster images and buttons to refuse or continue
 * paying. newInstance stores an optional poster list and VIP type in the fragment arguments.
 * initData hands the poster list to the view model's fetch, and initObserver renders whatever list
 * the view model then publishes into three fixed image slots. The dialog can't be cancelled by
 * back or by an outside touch, so only its own buttons close it. The continue button calls a
 * callback set by the host before dismissing.
 */
package com.example.sadas.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.ext.getDrawableCompat
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView
import java.util.ArrayList

class PayRetentionDialogFragment : BaseVmDialogFragment<PayRetentionViewModel>() {

    companion object {
        private const val POSTER_LIST_KEY = "poster_list_key"
        private const val ACTIVE_VIP_TYPE_KEY = "active_vip_type_key"
        fun newInstance(postList: ArrayList<String>? = null, productType: String? = null): PayRetentionDialogFragment {
            val fragment = PayRetentionDialogFragment()
            fragment.arguments = Bundle().apply {
                putStringArrayList(POSTER_LIST_KEY, postList)
                putString(ACTIVE_VIP_TYPE_KEY, productType)
            }
            return fragment
        }
    }

    /**
     * Assigned by the caller after construction; when null, the continue button only dismisses.
     */
    var onContinuePayClickListener: (() -> Unit)? = null

    @JvmName("setOnContinuePayClick")
    fun setOnContinuePayClickListener(listener: () -> Unit) {
        onContinuePayClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment-level flag blocks back-press cancel, and the dialog-level calls below block
        // outside-touch cancel as well.
        setCancelable(false)
        return super.onCreateDialog(savedInstanceState).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun initView() {
        val ivBg = requireView().findViewById<ImageView>(R.id.ivBg)
        ivBg.loadImage(context.getDrawableCompat(R.drawable.bg_pay_retention), ImageOptions().apply {
            topLeftRadius = dpToPx(15f)
            topRightRadius = dpToPx(15f)
        })
    }

    override fun initData() {
        // This is null when newInstance got no list, and it is passed on unchanged.
        val list = arguments?.getStringArrayList(POSTER_LIST_KEY)
        mViewModel.fetchPayRetentionPosterList(list)
    }

    override fun initListener() {
        requireView().findViewById<SadaTextView>(R.id.tvRefuse).singleClick {
            dismiss()
        }
        requireView().findViewById<SadaTextView>(R.id.tvContinuePay).singleClick {
            onContinuePayClickListener?.invoke()
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.ivClose).singleClick {
            dismiss()
        }
    }

    override fun initObserver() {
        // The observer is tied to this fragment's lifecycle, so updates stop once the fragment is
        // destroyed.
        mViewModel.payRetentionPosterList.observe(this) { list ->
            val arrayOf = arrayOf(
                requireView().findViewById<ImageView>(R.id.ivMediaImage1),
                requireView().findViewById<ImageView>(R.id.ivMediaImage2),
                requireView().findViewById<ImageView>(R.id.ivMediaImage3),
            )
            // There are always exactly three slots, whatever the list length. For a two-item list,
            // slots 0 and 1 get URLs, while slot 2 gets null from getOrNull and is hidden. Extra
            // items beyond three are ignored.
            for (index in 0 until 3) {
                val posterUrl = list.getOrNull(index)
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout, so the
                // remaining posters don't shift. An empty string is hidden just like null.
                arrayOf[index].visibility = if (posterUrl.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                arrayOf[index].loadImage(posterUrl, ImageOptions().apply {
                    // The 8 dp radius is truncated to a whole pixel count by toInt.
                    cornersRadius = dpToPx(8f).toInt()
                })
            }
        }
    }

    fun show(manager: FragmentManager) {
        super.show(manager, "PayRetentionDialogFragment")
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_pay_retention
    }

    override fun viewModelClass(): Class<PayRetentionViewModel> {
        return PayRetentionViewModel::class.java
    }



}
