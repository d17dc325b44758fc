/*
 * Keeps the app's open FragmentActivity instances in one process-wide list, in the order
 * addActivity registered them, so the last entry counts as the top. The finish helpers call
 * finish() on matching entries and drop them from the list. removeActivity drops an entry without
 * finishing it.
 */
package com.example.sadas

import androidx.fragment.app.FragmentActivity
import com.example.sadas.a_audio_book.ui.AudioBookDetailActivity
import com.example.sadas.a_audio_book.ui.PlayActivity
import com.example.sadas.main.MainActivity

/**
 * 页面堆栈管理
 */
object SadaActivityManager {

    private val activityStack = mutableListOf<FragmentActivity>()

    /**
     * JvmName gives the getter a name that does not clash with the explicit getTopActivity
     * function.
     */
    @get:JvmName("topActivity")
    val topActivity: FragmentActivity?
        get() = activityStack.lastOrNull()

    @get:JvmName("mainActivity")
    val mainActivity: MainActivity?
        get() = activityStack.lastOrNull { it is MainActivity } as MainActivity?

    fun getTopActivity(): FragmentActivity? = topActivity

    fun getMainActivity(): MainActivity? = mainActivity

    fun addActivity(activity: FragmentActivity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: FragmentActivity) {
        activityStack.remove(activity)
    }

    fun finishAllActivity() {
        activityStack.toList().forEach { it.finish() }
        activityStack.clear()
    }

    fun finishAllPlayActivity() {
        finishActivities { it is PlayActivity }
    }

    fun finishPlayAndAudioDetailsActivity() {
        finishActivities { it is PlayActivity || it is AudioBookDetailActivity }
    }

    private fun finishActivities(predicate: (FragmentActivity) -> Boolean) {
        // filter produces a new list, so removing from activityStack inside the loop does not
        // disturb the iteration.
        activityStack.filter(predicate).forEach {
            it.finish()
            activityStack.remove(it)
        }
    }
}
