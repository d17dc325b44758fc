/*
 * Shows a full-screen dialog after a VIP purchase and plays a timed sequence of scale and drop
 * animations over its images. initView builds every animator, starts the background and button
 * scale at once, and posts runnables that start the rest after fixed delays. The runnables read
 * animator fields through !!, so they depend on initView having run first. The next-button click
 * either opens MainActivity or simply dismisses, depending on the isInitiative argument. Stopping
 * the dialog posts a dismissal event, and destroying the view cancels all animators and pending
 * runnables.
 */
package com.example.sadas.dialog

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.example.sadas.R
import com.example.sadas.a_audio_book.viewmodel.BuyVipAudioBookViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.getScreenWidth
import com.example.sadas.ext.makePulseThenRestAnimator
import com.example.sadas.ext.makeScaleAnimator
import com.example.sadas.ext.makeTranslationYAnimator
import com.example.sadas.ext.singleClick
import com.example.sadas.main.MainActivity
import com.example.sadas.utils.dpToPx
import com.jeremyliao.liveeventbus.LiveEventBus

class BuyVipSuccessDialogFragment : BaseVmDialogFragment<BuyVipAudioBookViewModel>() {

    /**
     * Read from the arguments in initView; it is false when no arguments were set.
     */
    private var isInitiative: Boolean = false

    private var bgScaleAnimator: Animator? = null

    private var nextPulseAnimator: Animator? = null

    private var glowScaleAnimator: Animator? = null

    private var vipIconScaleAnimator: Animator? = null

    private var vipBottomIconScaleAnimator: Animator? = null

    private var nextScaleAnimator: Animator? = null

    private var translationAnimator: Animator? = null

    /**
     * Bound to the main looper so the posted runnables touch views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Makes the flowers visible before their fall starts, so they are not seen resting at their
     * start position.
     */
    private val showFlowersRunnable = Runnable {
        requireView().findViewById<ImageView>(R.id.ivFlowers).visibility = View.VISIBLE
        translationAnimator!!.start()
    }
    private val showGlowRunnable = Runnable {
        glowScaleAnimator!!.start()
        requireView().findViewById<ImageView>(R.id.ivGlow).visibility = View.VISIBLE
    }
    private val startNextPulseRunnable = Runnable {
        nextPulseAnimator!!.start()
    }
    private val showVipIconsRunnable = Runnable {
        vipIconScaleAnimator!!.start()
        vipBottomIconScaleAnimator!!.start()
    }

    companion object {
        /**
         * Passes the flag through the arguments Bundle so initView can read it back under the same
         * key.
         */
        fun newInstance(isInitiative: Boolean): BuyVipSuccessDialogFragment {
            val dialog = BuyVipSuccessDialogFragment()
            val args = Bundle()
            args.putBoolean("isInitiative", isInitiative)
            dialog.arguments = args
            return dialog
        }
    }

    override fun viewModelClass(): Class<BuyVipAudioBookViewModel> =
        BuyVipAudioBookViewModel::class.java

    override fun layoutRes(): Int = R.layout.dialog_buy_vip_success

    override fun needInjectLoadingView(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Sets the window's enter and exit animation style before the base class builds the view;
        // if the dialog has no window yet, nothing is changed.
        dialog?.window?.let {
            it.attributes = dialog?.window?.attributes?.apply {
                windowAnimations = R.style.AlphaInOutDownAnimation
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initData() {
    }

    override fun initView() {
        isInitiative = arguments?.getBoolean("isInitiative") == true
        requireView().findViewById<ImageView>(R.id.ivNext).setImageResource(if (isInitiative) R.drawable.ic_immediate_privilege else R.drawable.ic_i_know)
        // The callback given here posts showVipIconsRunnable, which starts the two VIP icon scales.
        bgScaleAnimator = requireView().findViewById<ImageView>(R.id.ivBg)
            .makeScaleAnimator(0f, 1f) {
                handler.post(showVipIconsRunnable)
            }
        //飘落的花
        val flowersHeight = (context?.getScreenWidth() ?: 750) * 560 / 699
        // Moves from one image height above its position down to 119/812 of the screen height plus
        // 25 dp; with the fallback height of 1920, that is 281 plus dpToPx(25f).
        translationAnimator = requireView().findViewById<ImageView>(R.id.ivFlowers)
            .makeTranslationYAnimator(
                -flowersHeight.toFloat(),
                (context?.getScreenHeight() ?: 1920) * 119 / 812 + dpToPx(25f)
            )
        nextPulseAnimator = requireView().findViewById<ImageView>(R.id.ivNext)
            .makePulseThenRestAnimator()
        //花中间的光晕
        glowScaleAnimator = requireView().findViewById<ImageView>(R.id.ivGlow)
            .makeScaleAnimator(0f, 1f) { }
        vipIconScaleAnimator = requireView().findViewById<ImageView>(R.id.iv_ic_buy_vip_success_vip_icon)
            .makeScaleAnimator(0f, 1f) { }
        vipBottomIconScaleAnimator = requireView().findViewById<ImageView>(R.id.iv_ic_buy_vip_success_vip_bottom_icon)
            .makeScaleAnimator(0f, 1f) { }
        nextScaleAnimator = requireView().findViewById<ImageView>(R.id.ivNext)
            .makeScaleAnimator(0f, 1f) { }

        // Starts the first step at once, and the handler runs the later steps at 400 ms (flowers),
        // 1200 ms (glow) and 2000 ms (looping button pulse).
        bgScaleAnimator!!.start()
        nextScaleAnimator!!.start()
        handler.postDelayed(showFlowersRunnable, 400)
        handler.postDelayed(showGlowRunnable, 400 * 3L)
        handler.postDelayed(startNextPulseRunnable, 500 * 4L)
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivNext).singleClick {
            if (isInitiative) {
                val intent = Intent(this@BuyVipSuccessDialogFragment.context, MainActivity::class.java)
                intent.putExtra("isGoVip", true)
                intent.putExtra("select_tab_index_key", 3)
                startActivity(intent)
                dismiss()
            } else {
                dismiss()
            }
        }
        requireView().findViewById<ImageView>(R.id.ivClose).singleClick {
            dismiss()
        }
    }

    override fun initObserver() {
    }

    override fun onStart() {
        super.onStart()
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        dialog?.window?.setLayout(-1, -1)
    }


    override fun onStop() {
        super.onStop()
        // Posts on every stop, so observers may get this event more than once if the dialog is
        // stopped and started again.
        LiveEventBus.get("dismiss_buy_vip_success_dialog", Boolean::class.javaObjectType).post(true)
        dialog?.window?.setWindowAnimations(0)
    }

    /**
     * Cancels the animators and removes pending runnables, because those runnables call
     * requireView(), which throws once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bgScaleAnimator?.cancel()
        nextPulseAnimator?.cancel()
        glowScaleAnimator?.cancel()
        vipIconScaleAnimator?.cancel()
        vipBottomIconScaleAnimator?.cancel()
        nextScaleAnimator?.cancel()
        translationAnimator?.cancel()
        handler.removeCallbacks(showFlowersRunnable)
        handler.removeCallbacks(showGlowRunnable)
        handler.removeCallbacks(startNextPulseRunnable)
        handler.removeCallbacks(showVipIconsRunnable)
    }
}
