/*
 * Shows a share card built from a DailyShareItemInfo, with its image, title, content and a QR code
 * for its shareUrl. It offers two share actions that differ only in the boolean passed to
 * shareBitmap. The item travels as a Parcelable in the arguments bundle and is read back in
 * initView through a version-dependent getter. The QR code is generated after layout so it matches
 * the image view's size. Each share renders the card container into a new bitmap and then
 * dismisses the dialog.
 */
package com.example.sadas.dialog

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.entity.DailyShareItemInfo
import com.example.sadas.ext.makeQrCodeBitmap
import com.example.sadas.ext.shareBitmap
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView

class DailyShareDialogFragment : BaseVmDialogFragment<BaseViewModel>() {

    companion object {
        private const val DAILY_SHARE_ITEM_KEY = "daily_share_item_key"

        /**
         * Keeping the item in arguments rather than a field lets the fragment read it again after
         * being recreated.
         */
        fun newInstance(dailyShareItemInfo: DailyShareItemInfo): DailyShareDialogFragment {
            return DailyShareDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(DAILY_SHARE_ITEM_KEY, dailyShareItemInfo)
                }
            }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_daily_share
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Touches outside the card do not close it, so the close icon or a share option is the
        // intended exit.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun initView() {
        // With no item in the arguments, the views keep their layout defaults and no QR code is
        // drawn.
        val dailyShareItemInfo = getDailyShareItemInfo() ?: return

        requireView().findViewById<ImageView>(R.id.ivImage).loadImage(dailyShareItemInfo.imageUrl, ImageOptions())
        requireView().findViewById<SadaTextView>(R.id.tvTitle).text = dailyShareItemInfo.title
        requireView().findViewById<SadaTextView>(R.id.tvContent).text = dailyShareItemInfo.content

        val qrView = requireView().findViewById<ImageView>(R.id.ivQrCode)
        // Posted so the image view has been measured. Before layout its width and height are 0 and
        // cannot size the QR bitmap. A null bitmap leaves the view unchanged.
        qrView.post {
            val qrCodeBitmap = dailyShareItemInfo.shareUrl
                .makeQrCodeBitmap(qrView.width, qrView.height, Color.TRANSPARENT)
            if (qrCodeBitmap == null) {
                return@post
            }

            qrView.setImageBitmap(qrCodeBitmap)
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivClose).singleClick {
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.llShareToWechatFriend).singleClick {
            // The snapshot is taken before dismiss, while the container is still laid out on
            // screen.
            SadaApplication.wxApi.shareBitmap(makeShareBitmap(), true)
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.llShareToWechatFriendCircle).singleClick {
            SadaApplication.wxApi.shareBitmap(makeShareBitmap(), false)
            dismiss()
        }
    }

    private fun getDailyShareItemInfo(): DailyShareItemInfo? {
        // The typed getParcelable exists from API 33. Older versions use the untyped overload,
        // which relies on the key holding a DailyShareItemInfo.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(DAILY_SHARE_ITEM_KEY, DailyShareItemInfo::class.java)
        } else {
            arguments?.getParcelable(DAILY_SHARE_ITEM_KEY)
        }
    }

    /**
     * Captures the card as it looks now, including the QR code only if it has already been set.
     * createBitmap needs width and height above zero, so this works only after the container is
     * laid out.
     */
    private fun makeShareBitmap(): Bitmap {
        val containerView = requireView().findViewById<ConstraintLayout>(R.id.clShareContentContainer)

        val targetBitmap = Bitmap.createBitmap(containerView.width, containerView.height, Bitmap.Config.RGB_565)

        val canvas = Canvas(targetBitmap)

        // RGB_565 has no alpha channel, so the canvas is filled white first. The QR code's
        // transparent background and any uncovered areas then come out white.
        canvas.drawColor(Color.WHITE)

        containerView.draw(canvas)

        return targetBitmap
    }

    /**
     * Uses a fixed tag, so callers pass only a FragmentManager.
     */
    fun show(manager: FragmentManager) {
        super.show(manager, "DailyShareDialogFragment")
    }

}
