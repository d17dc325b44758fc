/*
 * Shows a bottom-sheet dialog offering two ways to continue: watch an ad or open VIP. Type 1 is
 * the audio-book variant and any other type is the short-drama variant. The type is stored in the
 * fragment arguments and read three times: layoutRes picks the layout, initView sets texts and
 * typefaces, and initListener wires the matching buttons. A click records the choice in buttonType
 * and dismisses the dialog, and onPause then hands that choice to both listeners. Callers normally
 * use lookAdv, which builds the dialog, attaches the callbacks and calls show, and show adds the
 * fragment to the top activity.
 */
package com.example.sadas.a_ttadv.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.a_audio_book.play.NoticeAudioPlayer
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_novel.viewmodel.NovelReadViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.ext.singleClick
import com.example.sadas.store.audioBookRewardTimes
import com.example.sadas.store.dramaRewardTimes
import com.example.sadas.store.isLogin
import com.example.sadas.store.userLanguage
import com.example.sadas.typeface.SADA_KARAK_TYPEFACE
import com.example.sadas.typeface.SADA_NUMBER_TYPEFACE
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.utils.dpToPx
import com.example.sadas.view.SadaTextView
import com.jeremyliao.liveeventbus.LiveEventBus

class BuyVipLookAdvTipDialog : BaseVmDialogFragment<NovelReadViewModel>() {

    companion object {
        private const val TYPE_KEY = "type_key"
        fun newInstance(type: Int): BuyVipLookAdvTipDialog {
            val result = BuyVipLookAdvTipDialog()
            val bundle = Bundle()
            bundle.putInt(TYPE_KEY, type)
            result.arguments = bundle
            return result
        }

        /**
         * The callbacks are kept only in fields, not in the arguments bundle, so they must be set
         * before show attaches the fragment.
         */
        fun lookAdv(type: Int, buttonType: (Int) -> Unit, clickReportType: (Int) -> Unit) {
            val dialog = newInstance(type)
            dialog.selectedListener = buttonType
            dialog.clickReportListener = clickReportType
            dialog.show()
        }
    }

    var selectedListener: ((Int) -> Unit)? = null
    var clickReportListener: ((Int) -> Unit)? = null
    /**
     * Holds the user's choice: 0 while nothing is chosen, 1 after the watch-ad button, 2 after
     * open-VIP with a logged-in user.
     */
    var buttonType = 0


    /**
     * The animation and bottom gravity are applied to the dialog's window before the base class
     * builds the content view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog?.window
        if (window != null) {
            val attributes = dialog?.window?.attributes
            attributes?.windowAnimations = R.style.UpInOutDownAnimation
            attributes?.gravity = Gravity.BOTTOM
            window.attributes = attributes
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun layoutRes(): Int {
        // A missing argument reads as 0, so a dialog built without newInstance falls back to the
        // short-video layout.
        val type = arguments?.getInt(TYPE_KEY, 0)
        return when (type) {
            1 -> {
                R.layout.layout_audio_book_look_adv_buy_vip
            }

            else -> {
                R.layout.layout_short_video_look_adv_buy_vip
            }
        }
    }

    override fun initView() {

        val tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        // Uyghur text ("uy") gets a smaller size, 16 instead of 25; the same check later chooses
        // the typeface.
        val textSize = if (userLanguage == "uy") 16f else 25f
        tvTitle.textSize = textSize

        val type = arguments?.getInt(TYPE_KEY, 0)
        when (type) {
            1 -> { //声音书
                requireView().findViewById<SadaTextView>(R.id.tvOpenVipAudioBook).textSize = if (userLanguage == "uy") 13f else 16f
                requireView().findViewById<SadaTextView>(R.id.tvLookAdvAudioBook).text =
                    String.format(getString(R.string.open_free_listen_model_text), "${audioBookRewardTimes}")
                requireView().findViewById<TextView>(R.id.tvTitle).typeface = if (userLanguage == "uy") SADA_KARAK_TYPEFACE else SADA_NUMBER_TYPEFACE
            }

            else -> {//短剧
                requireView().findViewById<SadaTextView>(R.id.tvOpenVipShortVideo).textSize = if (userLanguage == "uy") 13f else 16f
                requireView().findViewById<SadaTextView>(R.id.tvLookAdvShortVideo).text =
                    String.format(getString(R.string.open_free_look_model_text), "${dramaRewardTimes}")
                requireView().findViewById<TextView>(R.id.tvTitle).typeface = if (userLanguage == "uy") SADA_KARAK_TYPEFACE else SADA_NUMBER_TYPEFACE
            }
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        super.initListener()
        val type = arguments?.getInt(TYPE_KEY, 0)
        if (type == 1) {
            // clickReportListener gets 1 immediately, and dismissing leads to onPause, which
            // delivers buttonType 1 to both listeners.
            requireView().findViewById<SadaTextView>(R.id.tvLookAdvAudioBook).singleClick {
                clickReportListener?.invoke(1)
                NoticeAudioPlayer.release()
                buttonType = 1
                dismiss()
            }
            requireView().findViewById<SadaTextView>(R.id.tvOpenVipAudioBook).singleClick {
                clickReportListener?.invoke(2)
                NoticeAudioPlayer.release()
                context?.apply {
                    // A logged-out user is sent to login, and the handler returns without setting
                    // buttonType or dismissing, so the dialog stays open.
                    if (!isLogin()) {
                        LoginActivity.startActivity(this)
                        return@singleClick
                    }
                    buttonType = 2
                    dismiss()
                }
            }
        } else {
            requireView().findViewById<SadaTextView>(R.id.tvLookAdvShortVideo).singleClick {
                clickReportListener?.invoke(1)
                NoticeAudioPlayer.release()
                buttonType = 1
                dismiss()
            }
            requireView().findViewById<SadaTextView>(R.id.tvOpenVipShortVideo).singleClick {
                // This branch releases the notice player before reporting, while the audio-book
                // branch reports first.
                NoticeAudioPlayer.release()
                clickReportListener?.invoke(2)
                context?.apply {
                    if (!isLogin()) {
                        LoginActivity.startActivity(this)
                        return@singleClick
                    }
                    buttonType = 2
                    dismiss()
                }
            }
        }
    }

    override fun initObserver() {
    }

    @SuppressLint("ResourceType")
    override fun onStart() {
        super.onStart()
        // The width fills the screen and the height is fixed at 364 dp, converted to pixels for
        // the current density.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(364f).toInt())
    }

    override fun onStop() {
        super.onStop()
        // The window animation is cleared on stop. onResume restores it after 500 ms, so a window
        // coming back from stop appears without the slide for that span.
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        view?.postDelayed({
            dialog?.window?.setWindowAnimations(R.style.UpInOutDownAnimation)
        }, 500)
    }

    override fun onPause() {
        super.onPause()
        if (!isRemoving) return
        // Both listeners receive the same value. For example, the watch-ad button makes
        // clickReportListener fire with 1 in the click handler and again with 1 here, while
        // selectedListener fires once with 1.
        selectedListener?.invoke(buttonType)
        clickReportListener?.invoke(buttonType)
    }

    override fun isUseParentViewModel(): Boolean = true

    override fun viewModelClass(): Class<NovelReadViewModel> = NovelReadViewModel::class.java

    fun show() {
        // Nothing happens when there is no top activity. Otherwise playback is paused first. Any
        // exception from the transaction is caught, and the event is still posted.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        SadaActivityManager.getTopActivity()?.apply {
            val manager = this.supportFragmentManager
            manager ?: return
            PlayManager.pause()
            try {
                val ft = manager.beginTransaction()
                ft.add(this@BuyVipLookAdvTipDialog, "BuyVIpLookAdvTipDialog")
                ft.commitAllowingStateLoss()
            } catch (e: Exception) {
            }
            LiveEventBus.get("open_buy_vip_or_sub_episode_media_dialog", Boolean::class.javaObjectType).post(true)
        }
    }

}
