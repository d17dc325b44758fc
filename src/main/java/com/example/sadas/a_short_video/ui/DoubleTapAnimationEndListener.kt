/*
 * When the double-tap like animation ends, this removes its Lottie view from the fragment's root
 * layout, so finished animation views do not pile up.
 */
package com.example.sadas.a_short_video.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.example.sadas.R

//双击点赞的动画监听
class DoubleTapAnimationEndListener(private val fragment: ShortVideoPlayFragment, private  val animationView:LottieAnimationView
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.view?.findViewById<ConstraintLayout>(R.id.clRoot)?.removeView(animationView)
    }
}
