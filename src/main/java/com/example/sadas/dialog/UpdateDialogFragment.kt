/*
 * Checks the server for a newer app version and, when one comes back with a download URL, shows it
 * as one step of a display-order chain. The check runs on the IO dispatcher, and the dialog is
 * then shown on the main thread with the release notes listed. When allowSkipUpdate is false the
 * update cannot be refused or cancelled. Tapping update downloads the APK, swaps the button row
 * for a progress bar, then hands the file to the installer. The chain moves on through
 * operator.next() either when the check fails or yields nothing, or when the dialog's view is
 * destroyed.
 */
package com.example.sadas.dialog

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.display_order.IDisplayOrder
import com.example.sadas.display_order.IDisplayOrderOperator
import com.example.sadas.entity.AppVersionUpdateInfo
import com.example.sadas.ext.getDrawableCompat
import com.example.sadas.ext.openInstallManager
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.DownloadManager
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.dpToPx
import com.example.sadas.utils.loadImage
import com.example.sadas.utils.mapper
import com.example.sadas.view.SadaTextView
import com.lzx.starrysky.utils.orDef
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateDialogFragment : BaseVmDialogFragment<BaseViewModel>(), IDisplayOrder {

    companion object {
        fun newInstance() = UpdateDialogFragment()
    }

    private var operator: IDisplayOrderOperator? = null
    // Kept in the arguments, so a fragment made again by the system shows the same update
    private val updateInfo: AppVersionUpdateInfo? get() = arguments?.getParcelable("updateInfo")

    override fun onDestroyView() {
        super.onDestroyView()
        operator?.next()
    }

    override fun layoutRes(): Int = R.layout.dialog_update
    override fun initView() {
        // Back press and outside touch may close the dialog only when the server allows skipping.
        updateCancelable(updateInfo?.allowSkipUpdate.orDef())
        requireView().findViewById<ImageView>(R.id.ivUpdateBgBottom).loadImage(
            getDrawableCompat(context, R.drawable.bg_update_bottom),
            ImageOptions().apply {
                topLeftRadius = 15f.dpToPx()
                topRightRadius = 15f.dpToPx()
            }
        )
        requireView().findViewById<SadaTextView>(R.id.tvNewVersion).text = "v${updateInfo?.versionName}"
        // A forced update hides the refuse button and its divider
        if (updateInfo?.allowSkipUpdate?.not().orDef(false)) {
            requireView().findViewById<SadaTextView>(R.id.tvRefuse).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewVerticalDivider).visibility = View.GONE
            requireView().findViewById<SadaTextView>(R.id.tvUpdate).setBackgroundResource(R.drawable.shape_gradient_bg_color_six_to_seven_bottom_left_right_15)
        }
        requireView().findViewById<RecyclerView>(R.id.rvUpdateInfo).adapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(
                R.layout.item_update_info,
                updateInfo?.updateContent?.toMutableList()
            ) {
                override fun convert(holder: BaseViewHolder, item: String) {
                    holder.itemView.findViewById<SadaTextView>(R.id.tvUpdateInfo).text = item
                }
            }

    }

    override fun initListener() {
        requireView().findViewById<SadaTextView>(R.id.tvRefuse).singleClick {
            dismiss()
        }

        requireView().findViewById<SadaTextView>(R.id.tvUpdate).singleClick {
            // With no download URL the tap just returns and nothing starts.
            DownloadManager.startDownloadApk(updateInfo?.downloadUrl ?: return@singleClick,object :DownloadManager.DownloadListener{
                override fun onStart() {
                    // INVISIBLE on the button row keeps its space in the layout while the progress
                    // row takes its place, and the dialog is made uncancelable so the download
                    // cannot be dismissed midway.
                    requireView().findViewById<View>(R.id.viewDivider)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llOperateContainer)?.visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llProgressContainer)?.visibility = View.VISIBLE
                    updateCancelable(false)
                }

                override fun onProgress(percent: Int) {
                    // The callback may arrive after the view is gone, hence view?; a percent of 42
                    // sets the bar to 42 and the label to "42%".
                    view?.findViewById<ProgressBar>(R.id.pbDownloadProgress)?.progress = percent
                    view?.findViewById<SadaTextView>(R.id.tvDownloadProgress)?.text = "$percent%"
                }

                override fun onComplete(file: File) {
                    view?.findViewById<View>(R.id.viewDivider)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.llOperateContainer)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.llProgressContainer)?.visibility = View.INVISIBLE
                    // The buttons come back so a forced update can be retried, and cancelability
                    // returns to what allowSkipUpdate permits before the installer opens.
                    updateCancelable(updateInfo?.allowSkipUpdate.orDef())
                    context?.openInstallManager(file)
                }

                override fun onError(e: Exception) {
                    view?.findViewById<View>(R.id.viewDivider)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.llOperateContainer)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.llProgressContainer)?.visibility = View.INVISIBLE
                    // On a failure the same button row returns and a toast asks to retry; the
                    // dialog stays open.
                    context?.showToast(R.string.load_error_retry_text)
                    updateCancelable(updateInfo?.allowSkipUpdate.orDef())
                }

            })
        }
    }

    fun show(manager: FragmentManager, updateInfo: AppVersionUpdateInfo) {
        // The info must be stored in the arguments before show, since initView and the listeners
        // read it back through the updateInfo getter.
        arguments = Bundle().apply { putParcelable("updateInfo", updateInfo) }
        show(manager, "UpdateDialogFragment")
    }

    override fun checkDisplay() {
        // GlobalScope is not tied to this fragment, so the check keeps running even if no view
        // exists yet, which is the normal case here.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val updateResult =
                    RetrofitClient.API_SERVICE.checkAppVersion("20240826")
                val appUpdateInfo = updateResult.apiData().mapper()
                // An empty URL is treated as nothing to install and is routed into the catch
                // below, just like a network or mapping failure.
                if (appUpdateInfo.downloadUrl.isEmpty()) throw IllegalStateException("update info invalid")
                // Fragment transactions must run on the main thread, so the dialog is shown there.
                withContext(Dispatchers.Main) {
                    SadaActivityManager.mainActivity?.supportFragmentManager?.let {
                        show(it, appUpdateInfo)
                    }
                }
            } catch (e: Exception) {
                // Any failure skips this step, and next is called on the main thread so the
                // following step can touch the UI.
                withContext(Dispatchers.Main) { operator?.next() }
            }
        }
    }

    override fun setDisplayOrderOperator(operator: IDisplayOrderOperator) {
        this.operator = operator
    }

    /**
     * isCancelable covers the fragment's own handling, while the dialog calls apply to a dialog
     * that already exists; before the dialog is created only the first takes effect.
     */
    private fun updateCancelable(cancelable: Boolean) {
        isCancelable = cancelable
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    override fun viewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
}
