/*
 * Shows an empty-data layout whose button reopens the app's launch screen. The label is given at
 * construction, so it stays the same for every use of the instance.
 */
package com.example.sadas.loadsir

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.example.sadas.R
import com.example.sadas.ext.singleClick
import com.kingja.loadsir.callback.Callback

class EmptyNeedGotoHomeCallback(private val gotoHomeActionText: String) : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_load_empty_need_goto_home
    }

    override fun onViewCreate(context: Context?, view: View?) {
        // Both lookups are null-safe, so a layout missing either id just skips that step.
        view?.findViewById<TextView>(R.id.tvGotoHomeActionText)?.text = gotoHomeActionText
        view?.findViewById<View>(R.id.tvGotoHome)?.singleClick {
            // back to the app's start screen
            val intent = it.context.packageManager.getLaunchIntentForPackage(it.context.packageName)
            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP drops activities
            // above the launch one.
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            // The launch intent is null when the package has no launcher entry, and then nothing
            // happens.
            intent?.let(it.context::startActivity)
        }
    }

    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }
}
