/*
 * Shows a splash ad in fmContainer, then hands off to MainActivity. questAdv passes loadSplashAd
 * three callbacks: the first clears isShowAdv and retries, the second calls startMain, and the
 * third marks the ad shown and records it through addAdInfo. Once an ad is shown, isShowAdv blocks
 * further requests. isStartMain lets startMain run only once, so the start event is reported and
 * the activity finished a single time.
 */
package com.example.sadas.ui.splash

import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.sadas.R
import com.example.sadas.a_ttadv.request.loadSplashAd
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.main.MainActivity
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.AppStartReportData

class AdvActivity : BaseVmActivity<SplashViewModel>() {

    override fun viewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun initView() {
        super.initView()
        // On Android 12 (S) and later, iv_31 is shown instead of iv.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            findViewById<ImageView>(R.id.iv).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_31).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_31).visibility = View.GONE
        }
        questAdv()
    }
    var curQuestTimes = 0
    private val repeatQuestTimes = 2
    private fun questAdv(){
        if (isShowAdv) return
        // With repeatQuestTimes = 2, the first two calls request an ad and the third goes straight
        // to startMain, which then reports curQuestTimes as 3.
        curQuestTimes ++
        if (curQuestTimes > repeatQuestTimes) {
            startMain()
            return
        }
        loadSplashAd(this,findViewById<FrameLayout>(R.id.fmContainer),{
            isShowAdv = false
            questAdv()
        },{
            startMain()
        },{
            isShowAdv = true
            mViewModel.addAdInfo(1, 4)
        })
    }
    private var isShowAdv:Boolean = false
    private var isStartMain:Boolean = false
    private fun startMain(){
        if (isStartMain)return
        isStartMain = true
        // When isApplicationStart is true, MainActivity is not launched here and the activity only
        // reports and finishes.
        val isApplicationStart = intent.getBooleanExtra("isApplicationStart",false)
        if (!isApplicationStart)
            MainActivity.startActivity(this, 4)

        ReportDataHelper.reportEvent(
            "eventStartType",
            AppStartReportData(
                if (isApplicationStart) "1" else "0",
                curQuestTimes.toString(),
                if (!isShowAdv) "0" else "1"
            )
        )
        finish()
    }

    override fun layoutRes(): Int = R.layout.activity_adv
    override fun hideBar(): Boolean = true
}
