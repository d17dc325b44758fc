/*
 * Watches horizontal drags on the audio-book row and opens the audio-book hot list (type 0) when
 * the user drags rightward while the shared flag says the row's first item is fully shown.
 * onScroll always returns false, so the gesture is observed but never consumed.
 */
package com.example.sadas.vip

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.example.sadas.R
import com.example.sadas.ext.singleInvoke
import com.example.sadas.utils.LogHelper
import kotlin.jvm.internal.Ref

// 自定义手势监听器
class AudioBookGestureListener(
    private val isAtLeftEdgeAudioBook: Ref.BooleanRef,
    private val fragment: NewVipFragment
) : GestureDetector.SimpleOnGestureListener() {
    /**
     * distanceX is the previous X minus the current X for this step, so a value below -30 means
     * the finger moved more than 30px right since the last onScroll. Example: X going from 100 to
     * 140 gives -40, which triggers. The check is per step, not cumulative, and every qualifying
     * step calls singleInvoke on the RecyclerView.
     */
    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // 当 RecyclerView 位于最左边且继续向右拖动时，跳转页面
        if (isAtLeftEdgeAudioBook.element && distanceX < -30) {
            LogHelper.e("滑动到最左边跳转 会员热播有声书界面")
            fragment.requireView().findViewById<RecyclerView>(R.id.rvAudioBook).singleInvoke {
                HotListActivity.startActivity(fragment.context, 0, fragment.PAGE_ID, null, null)
            }
        }
        return false
    }


}
