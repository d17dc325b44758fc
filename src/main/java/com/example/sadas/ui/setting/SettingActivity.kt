/*
 * Shows the settings screen and keeps its account, teenager-mode, version and notification rows in
 * step with the login state and with data from SettingViewModel. initView first fills every row
 * from isLogin() alone. initData then starts the fetches, and initObserver sends the results to
 * updateBindInfo and updateVersionInfo. Event-bus messages for login changes, WeChat binding and
 * phone binding rerun initView or initData, so the screen refreshes without being recreated. Click
 * handlers read the cached mViewModel.userInfo.value, so account actions do nothing while that
 * value is still null. onResume syncs the notification switch with the system setting each time
 * the page returns to the foreground.
 */
package com.example.sadas.ui.setting

import android.content.Context
import com.example.sadas.api.USER_SHARE_DATA_POLICY_URL
import com.example.sadas.api.USER_SERVICE_POLICY_URL
import com.example.sadas.api.USER_PRIVACY_POLICY_URL
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.dialog.ConfirmDialogConfig
import com.example.sadas.dialog.ConfirmDialogFragment
import com.example.sadas.dialog.UpdateDialogFragment
import com.example.sadas.entity.AppVersionUpdateInfo
import com.example.sadas.entity.UserInfo
import com.example.sadas.ext.areNotificationsEnabled
import com.example.sadas.ext.getStringCompat
import com.example.sadas.ext.openNotificationSettingPage
import com.example.sadas.ext.requestWeChatBind
import com.example.sadas.ext.requestWeChatCustomerService
import com.example.sadas.ext.safePhone
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.ClickReportData
import com.example.sadas.store.clearLoginStore
import com.example.sadas.store.isLogin
import com.example.sadas.ui.account_safe.AccountSafeActivity
import com.example.sadas.ui.bind_phone.BindPhoneActivity
import com.example.sadas.ui.change_bind_phone.ChangeBindPhoneActivity
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.ui.teenagers.TeenagersActivity
import com.example.sadas.ui.user_privacy_collect.UserPrivacyCollectActivity
import com.example.sadas.ui.web.WebActivity
import com.example.sadas.utils.getSpValue
import com.example.sadas.view.SadaTextView
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * @description: 设置页
 */
class SettingActivity : BaseVmActivity<SettingViewModel>() {

    companion object {
        /**
         * A null context starts nothing; otherwise the given context builds the Intent and
         * launches the screen.
         */
        fun startActivity(context: Context?) {
            context?.apply {
                startActivity(Intent(this, SettingActivity::class.java))
            }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.activity_setting
    }

    override fun viewModelClass(): Class<SettingViewModel> {
        return SettingViewModel::class.java
    }

    /**
     * Runs again on every login-state event, so each view it touches is set in both the logged-in
     * and logged-out cases. When logged in, the phone and WeChat rows show "--" until
     * updateBindInfo replaces the text with fetched data.
     */
    override fun initView() {
        changeStatusBarDarkMode(true)
        with(findViewById<SadaTextView>(R.id.tvBindPhone)) {
            text = if (isLogin()) "--" else getString(R.string.goto_bind_text)
        }
        with(findViewById<SadaTextView>(R.id.tvBindOrChangeBindPhone)) {
            text = if (!isLogin()) getString(R.string.bind_phone_number_text) else "--"
        }
        with(findViewById<SadaTextView>(R.id.tvBindWechat)) {
            text = if (isLogin()) "--" else getString(R.string.goto_bind_text)
        }
        // The account-safety row only exists for logged-in users; its click handler still checks
        // login as a second guard.
        with(findViewById<LinearLayout>(R.id.llAccountSafe)) {
            visibility = if (isLogin()) View.VISIBLE else View.GONE
        }
        with(findViewById<SadaTextView>(R.id.tvLoginOrLoginOut)) {
            setText(if (isLogin()) R.string.login_out_text else R.string.login_text)
        }
        // 当前版本号
        with(findViewById<SadaTextView>(R.id.tvCurrentAppVersion)) {
            text = "v${packageManager.getPackageInfo(packageName, 0).versionName ?: ""}"
        }
        // OAID/IMEI显示
        findViewById<LinearLayout>(R.id.lloaid_imei).visibility = View.GONE
        // The stored teenager flag is read only when logged in; a logged-out user always sees "not
        // open", whatever the flag holds.
        if (isLogin()) {
            // 青少年模式设置标签
            with(findViewById<SadaTextView>(R.id.tvTeenagersModel)) {
                // The default of false means a missing key is shown as not open.
                text = if (getSpValue("teenagers_model_is_open", false)) {
                    this@SettingActivity.getStringCompat(R.string.already_open_text)
                } else {
                    this@SettingActivity.getStringCompat(R.string.not_open_text)
                }
            }
        } else {
            // 青少年模式设置标签
            with(findViewById<SadaTextView>(R.id.tvTeenagersModel)) {
                text = this@SettingActivity.getStringCompat(R.string.not_open_text)
            }
        }
    }

    /**
     * User info is fetched only when logged in, but the version check always runs. Either result
     * reaches the views only through the observers registered in initObserver.
     */
    override fun initData() {
        if (isLogin()) {
            // 先获取用户信息
            mViewModel.fetchUserInfo()
        }

        //版本检测
        mViewModel.fetchCheckAppVersion()
    }

    override fun initObserver() {

        // 用户信息变化
        mViewModel.userInfo.observe(this) {
            // Each new UserInfo emission rewrites all three bind rows, replacing the placeholders
            // set by initView.
            updateBindInfo(it)
        }
        // 版本检测
        mViewModel.appVersionUpdateInfo.observe(this) {
            updateVersionInfo(it)
        }

        // 登录与退出事件
        LiveEventBus.get("user_login_state_changed", Boolean::class.javaObjectType).observe(this) {
            // Rerunning both steps resets every label for the new login state and fetches again.
            // For a logout, initData skips the user-info fetch, so the logged-out labels from
            // initView remain.
            initView()
            initData()
        }

        // 微信绑定事件
        LiveEventBus.get("wx_bind_access_token", String::class.java)
            .observe(this) { code ->
                mViewModel.fetchBindWeChat(code)
            }
        // The authorization code from the wx_bind_access_token event goes to fetchBindWeChat. This
        // bind-success event only reruns initData, so the refetched UserInfo updates the WeChat
        // row through updateBindInfo.
        LiveEventBus.get("bind_wechat_success", Boolean::class.javaObjectType).observe(this) { initData() }

        // 绑定手机号事件
        LiveEventBus.get("bind_phone_success", Boolean::class.javaObjectType).observe(this) { initData() }

    }

    /**
     * An empty bindPhone shows the go-bind text on the phone row and the bind label on the action
     * row. A non-empty one, for example a stored number, is shown through safePhone and switches
     * the label to change-bind. The WeChat row shows bindWechatName only when bindWechat is true.
     */
    private fun updateBindInfo(userInfo: UserInfo) {
        with(findViewById<SadaTextView>(R.id.tvBindPhone)) {
            text = if (userInfo.bindPhone.isEmpty()) getString(R.string.goto_bind_text) else userInfo.bindPhone.safePhone()
        }
        with(findViewById<SadaTextView>(R.id.tvBindOrChangeBindPhone)) {
            text =
                getString(if (userInfo.bindPhone.isNotEmpty()) R.string.change_bind_phone_number_text else R.string.bind_phone_number_text)
        }
        with(findViewById<SadaTextView>(R.id.tvBindWechat)) {
            text = if (userInfo.bindWechat) userInfo.bindWechatName else getString(R.string.goto_bind_text)
        }
    }

    /**
     * This visibility is the only record of "update available". The version row's click handler
     * checks it, so an empty downloadUrl both hides the tag and stops the update dialog from
     * opening.
     */
    private fun updateVersionInfo(updateInfo: AppVersionUpdateInfo) {
        findViewById<SadaTextView>(R.id.tvHaveNewVersion).visibility =
            if (updateInfo.downloadUrl.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun initListener() {

       // Every handler here is attached with singleClick, not a plain click listener.
       findViewById<ImageView>(R.id.ivBack).singleClick {
            finish()
        }

       // Opens the filing-record query page in WebActivity with an empty title.
       findViewById<android.widget.TextView>(R.id.tv_record_number).singleClick {
            // 备案查询页
            WebActivity.startActivity(this,"https://beian.miit.gov.cn/","")
        }

        // Logged-out users are sent to login instead of the teenager-mode page; the same pattern
        // guards the other account rows.
        findViewById<LinearLayout>(R.id.llTeenagersContainer).singleClick {
                if (!isLogin()) {
                    LoginActivity.startActivity(this)
                } else {
                    TeenagersActivity.startActivity(this)
                }
        }

        // 绑定或更换手机
        findViewById<LinearLayout>(R.id.llBindOrChangeBindPhone).singleClick {
                if (!isLogin()) {
                    LoginActivity.startActivity(this)
                } else {
                    // If the user-info fetch has not delivered yet, the click is silently ignored.
                    val dstUserInfo = mViewModel.userInfo.value ?: return@singleClick
                    if (dstUserInfo.bindPhone.isNotEmpty()) {
                        // The current number is passed on so the change page knows which phone is
                        // bound now.
                        ChangeBindPhoneActivity.startActivity(this, dstUserInfo.bindPhone)
                    } else {
                        BindPhoneActivity.startActivity(this)
                    }
                }
        }

        // 绑定微信
        findViewById<LinearLayout>(R.id.llBindWechat).singleClick {
                if (!isLogin()) {
                    LoginActivity.startActivity(this)
                } else {
                    val dstUserInfo = mViewModel.userInfo.value ?: return@singleClick
                    // An already bound account does nothing on click. After a bind request, the
                    // result arrives later as the wx_bind_access_token event handled in
                    // initObserver.
                    if (!dstUserInfo.bindWechat) {
                        SadaApplication.wxApi.requestWeChatBind()
                    }
                }
            }

        // 账号与安全
        findViewById<LinearLayout>(R.id.llAccountSafe).singleClick {
                if (!isLogin()) {
                    LoginActivity.startActivity(this)
                } else {
                    val dstUserInfo = mViewModel.userInfo.value ?: return@singleClick
                    // The account-safety page receives bindPhone as it is, and that value may be
                    // empty.
                    AccountSafeActivity.startActivity(this, dstUserInfo.bindPhone)
                } }

        // 跳转通知页面
        listOf<View>(
            findViewById(R.id.llNotificationSettingContainer),
            findViewById(R.id.viewForceClickEvent)
        ).forEach {
                // Both views open the same system page; the switch is refreshed in onResume when
                // the user returns.
                it.singleClick {
                    openNotificationSettingPage()
                }
        }

        // 版本更新
        findViewById<LinearLayout>(R.id.llVersionContainer).singleClick {
                // 有版本信息
                if (findViewById<SadaTextView>(R.id.tvHaveNewVersion).visibility == View.VISIBLE) {
                    // The dialog is created before the null check, so with no version data it is
                    // built but never shown.
                    val updateDialog = UpdateDialogFragment.newInstance()
                    val dstDownloadInfo =
                        mViewModel.appVersionUpdateInfo.value ?: return@singleClick
                    // The fetched update info is handed to the dialog together with the fragment
                    // manager.
                    updateDialog.show(supportFragmentManager, dstDownloadInfo)
                }
            }

        // 用户服务协议
        findViewById<LinearLayout>(R.id.llUserServicePolicyContainer).singleClick {
                // The three agreement rows open the same web page and differ only by the id
                // parameter and the title string.
                WebActivity.startActivity(
                    this,
                    USER_SERVICE_POLICY_URL,
                    getStringCompat(R.string.user_service_policy_text)
                )
            }

        // 隐私政策
        findViewById<LinearLayout>(R.id.llUserPrivacyPolicyContainer).singleClick {
                WebActivity.startActivity(
                    this,
                    USER_PRIVACY_POLICY_URL,
                    getStringCompat(R.string.user_privacy_policy_text)
                )
            }

        // 第三方信息共享
        findViewById<LinearLayout>(R.id.llUserShareDataPolicyContainer).singleClick {
                WebActivity.startActivity(
                    this,
                    USER_SHARE_DATA_POLICY_URL,
                    getStringCompat(R.string.share_data_policy_text)
                )
            }

        // 联系我们
        findViewById<LinearLayout>(R.id.llContactUs).singleClick {
                // The click is reported before handing off to WeChat customer service, so it is
                // recorded even if that hand-off fails.
                ReportDataHelper.reportEvent("eventClick",ClickReportData("联系我们"))
                SadaApplication.wxApi.requestWeChatCustomerService()
            }

        // 信息收集清单
        findViewById<LinearLayout>(R.id.llUserPrivacyCollectContainer).singleClick {
                // Logged in, the fetched UserInfo is passed, and a null value cancels the click.
                // Logged out, null is passed deliberately.
                UserPrivacyCollectActivity.startActivity(
                    this,
                    if (isLogin()) mViewModel.userInfo.value ?: return@singleClick else null
                )
            }

        // 退出登录 / 去登录
        findViewById<SadaTextView>(R.id.tvLoginOrLoginOut).singleClick {
                // The confirm callback only clears the stored login and shows a toast. It does not
                // touch this screen's views, which change only through the login-state event.
                if (isLogin()) {    // 退出登录
                    ConfirmDialogFragment.newInstance(
                        ConfirmDialogConfig(
                            title = getString(R.string.login_out_text), // 标题
                            content = getString(R.string.confirm_login_out_text), // 内容
                            negativeText = getString(R.string.cancel_text),   // 取消文字
                            positiveText = getString(R.string.confirm_text),   // 确定文字
                            onPositiveClickListener = {
                                clearLoginStore()
                                showToast(R.string.login_out_success_text)
                            }
                        )
                    ).show(supportFragmentManager)
                } else {    // 去登录
                    // Logged-out users go to login; on success the login-state event refreshes
                    // this page.
                    LoginActivity.startActivity(this)
                }
            }
    }

    /**
     * The permission can change while the app is in the background, for example in system
     * settings, so the switch is reset from areNotificationsEnabled on every resume.
     */
    override fun onResume() {
        super.onResume()
        findViewById<com.suke.widget.SwitchButton>(R.id.sbAllowNotification)
            .setChecked(areNotificationsEnabled())
    }
}
