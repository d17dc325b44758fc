/*
 * Decides at launch whether to go straight to MainActivity or through AdvActivity. On a normal
 * launch it waits for fetchConfigInfo to signal configInitSuccess; when the isApplicationStart
 * extra is set it proceeds at once. handleStart only asks adSwitch about ads when the privacy
 * policy has been agreed and enableShortVideoModule is on, and otherwise calls startMain. After a
 * successful switch it waits up to two seconds for advIsStartSuccess to become true before
 * starting main instead.
 */
package com.example.sadas.ui.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.main.MainActivity
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.AppStartReportData
import com.example.sadas.report_data.entity.LanguageSwitchReportData
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.userLanguage
import com.example.sadas.utils.getSpValue
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseVmActivity<SplashViewModel>() {

    override fun viewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun initView() {
        super.initView()

        // The reported language is the opposite of userLanguage: "uy" reports "zh", and any other
        // value reports "uy".
        if (intent.getBooleanExtra("isReportEventLaSwitching",false))
            ReportDataHelper.reportEvent(
                "eventLaSwitching",
                LanguageSwitchReportData(
                    language = if (userLanguage == "uy") "zh" else "uy"
                )
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // installSplashScreen runs before super.onCreate and only on Android 12 and later; on
        // older versions splashScreen stays null and the listener below is skipped.
        val splashScreen = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen()
        } else null
        super.onCreate(savedInstanceState)

        // Set an OnExitAnimationListener on the SplashScreen to be notified when the
        // splash screen wants to exit.
        splashScreen?.setOnExitAnimationListener { viewAnimator: SplashScreenViewProvider ->
        }

        if  (intent.getBooleanExtra("isApplicationStart",false))
            handleStart()
        else  {
            mViewModel.fetchConfigInfo()
        }

    }


    override fun initObserver() {
        mViewModel.configInitSuccess.observe(this){ handleStart() }
    }

    private fun handleStart(){

        if (getSpValue("agree_privacy_policy_key", false)){
            if (enableShortVideoModule){
                addSwitch()
            }else{
                startMain()
            }
        }else{
            startMain()
        }
    }

    private fun addSwitch(){
        mViewModel.adSwitch(1, 4) {  success ->
            if (success)
                advStart()
            else{
                startMain()
            }
        }
    }

    /**
     * This scope is cancelled in onDestroy, so a pending countdown cannot call startMain after the
     * activity is gone.
     */
    private val mainScope = MainScope()
    private fun startCountdown(seconds: Int) {
        mainScope.launch {
            delay(seconds * 1000L)
            // For example, startCountdown(2) waits 2000 ms, and if advIsStartSuccess has not
            // delivered true by then, the app goes to main without the ad.
            if (!advIsSuccess)
                startMain()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        mainScope.cancel()
    }

    private fun advStart(){
        startCountdown(2)
        advIsStartSuccess.observe(this){ advIsSuccess = it
            // isStartMain keeps AdvActivity from opening after the countdown has already started
            // main, and overridePendingTransition(0, 0) after finish removes the transition
            // animation.
            if (advIsSuccess && !isStartMain){
                startActivity(
                    Intent(this,AdvActivity::class.java).putExtra(
                        "isApplicationStart",intent.getBooleanExtra("isApplicationStart",false)
                    )
                )
                finish()
                this.overridePendingTransition(0, 0)
            }
        }
    }
    var advIsSuccess:Boolean = false
    private var isStartMain:Boolean = false

    /**
     * Reports zero ad requests and no ad shown, because this path never reaches AdvActivity.
     */
    internal fun startMain(){
        isStartMain = true
        val isApplicationStart = intent.getBooleanExtra("isApplicationStart",false)
        if (!isApplicationStart)
            MainActivity.startActivity(this, 4)

        ReportDataHelper.reportEvent(
            "eventStartType",
            AppStartReportData(
                if (isApplicationStart) "1" else "0",
                "0",
                "0"
            )
        )

        finish()
    }

    override fun layoutRes(): Int = R.layout.activity_splash

    override fun hideBar(): Boolean = true
}
