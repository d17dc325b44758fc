/*
 * Watches horizontal drags on the novel row and opens the novel hot list (type 1) when the user
 * drags rightward while the shared flag says the first item is fully shown. onScroll returns
 * false, so the row keeps handling the gesture.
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
class NovelGestureListener(
    private val isAtLeftEdgeNovel: Ref.BooleanRef,
    private val fragment: NewVipFragment
) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Same per-step threshold as the audio-book listener: distanceX below -30 means more than 30px
     * of rightward movement since the previous scroll event.
     */
    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if (isAtLeftEdgeNovel.element && distanceX < -30) {
            LogHelper.e("滑动到最左边跳转 会员精选小说界面")
            fragment.requireView().findViewById<RecyclerView>(R.id.rvNovel).singleInvoke {
                HotListActivity.startActivity(fragment.context, 1, fragment.PAGE_ID, null, null)
            }
        }
        return false
    }
}
