/*
 * Base activity that creates a ViewModel of the subclass's class, builds the content view and runs
 * the init hooks in a fixed order. It wires the ViewModel's loading and content-status LiveData to
 * a loading overlay and an optional LoadSir page-state service. It is registered with
 * SadaActivityManager from onCreate until onDestroy and reports resume and pause to MobclickAgent.
 * It applies the stored user language to its base context and styles the system bars through
 * ImmersionBar.
 */
package com.example.sadas.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.loadsir.getLoadSir
import com.example.sadas.loadsir.setLoadContentStatus
import com.example.sadas.store.userLanguage
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.umeng.analytics.MobclickAgent
import java.util.Locale

abstract class BaseVmActivity<VM : BaseViewModel> : FragmentActivity() {

    /**
     * Assigned in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM
        protected set

    /**
     * Time in milliseconds of the latest onResume; it stays 0 until the first resume.
     */
    protected var pageInTime = 0L

    // 快速创建的页面状态控制
    protected var loadSirService: LoadService<Any>? = null

    /**
     * The order matters. The ViewModel must exist before initCommonObserver observes it, and the
     * content view must be set before initView and initPageState look up views in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 添加到堆栈进行管理
        SadaActivityManager.addActivity(this)
        // 初始化viewModel
        mViewModel = ViewModelProvider(this).get(viewModelClass())
        // Starts with a light status-bar font; subclasses can call this again with true to switch.
        changeStatusBarDarkMode(false)
        // 实例化View 并且设置给Activity
        setContentView(if (needInjectLoadingView()) injectLoadingView(layoutRes()) else View.inflate(this, layoutRes(), null))
        // 调用框架方法
        initView()
        initData()
        initListener()
        initObserver()
        initCommonObserver()
        initPageState()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        pageInTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        SadaActivityManager.removeActivity(this)
    }

    protected abstract fun viewModelClass(): Class<VM>

    @LayoutRes
    protected abstract fun layoutRes(): Int

    /**
     * 是否需要注入ProgressBar
     */
    open fun needInjectLoadingView(): Boolean = false

    /**
     * 是否隐藏状态栏和导航栏
     */
    open fun hideBar(): Boolean = false

    open fun initView() {

    }

    open fun initData() {

    }

    open fun initObserver() {

    }

    open fun initListener() {

    }

    /**
     * Runs before onCreate, so every resource lookup in the activity uses the stored language. On
     * API 24 and above a configuration context replaces the base; below that, the existing
     * resources are updated in place.
     */
    override fun attachBaseContext(newBase: Context) {
        val resources = newBase.resources
        val configuration = resources.configuration
        val locale = Locale(userLanguage)
        configuration.setLocale(locale)

        var ctx = newBase
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ctx = newBase.createConfigurationContext(configuration)
        } else {
            newBase.resources.updateConfiguration(configuration, newBase.resources.displayMetrics)
        }
        super.attachBaseContext(ctx)
    }

    /**
     * If no view with id clPageLoadingRoot exists, findViewById returns null and the call does
     * nothing.
     */
    private fun changeLoadingShowState(show: Boolean) {
        findViewById<FrameLayout>(R.id.clPageLoadingRoot)?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Builds a fresh ImmersionBar setup on each call, so hideBar() is read again and the
     * navigation bar colour and icons are reapplied.
     */
    fun changeStatusBarDarkMode(dark: Boolean) {
        ImmersionBar.with(this)
            .statusBarDarkFont(dark)
            .navigationBarColor(R.color.bg_color_three)
            .navigationBarDarkIcon(true)
            .hideBar(if (hideBar()) BarHide.FLAG_HIDE_BAR else BarHide.FLAG_SHOW_BAR)
            .init()
    }

    /**
     * 显示键盘
     */
    open fun showInputMethod(editText: EditText) {
        // Focus is requested first because showSoftInput acts on the focused view.
        editText.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun initCommonObserver() {
        mViewModel.pageLoadingShow.observe(this) {
            // 控制ProgressBar显隐
            changeLoadingShowState(it)
        }

        mViewModel.loadContentStatus.observe(this) {
            // onPageLoadSuccess runs before the LoadSir state changes, and it runs even when no
            // service is registered.
            if (it == LoadContentStatus.SUCCESS) {
                onPageLoadSuccess()
            }
            loadSirService?.setLoadContentStatus(it)
        }
    }

    open fun onPageLoadSuccess() {

    }

    // 获取LoadSir的容器View
    open fun providePageStateContainer(): View? {
        return null
    }

    // 可以覆写此函数，定义页面状态布局
    open fun initPageState() {
        // When the container is null, no LoadSir service exists and status changes only reach
        // onPageLoadSuccess. The container is requested twice, so it should return the same view
        // both times.
        if (providePageStateContainer() == null) return
        loadSirService = getLoadSir().register(providePageStateContainer()!!) {
            pageStateErrorRetryAction()
        }
    }

    open fun pageStateErrorRetryAction() {

    }

    /**
     * The loading view is added after the content so it draws on top. It is centred, full width
     * and hidden until pageLoadingShow emits true.
     */
    private fun injectLoadingView(layoutRes: Int): View {
        return FrameLayout(this).apply {
            addView(
                View.inflate(
                    context,
                    layoutRes, null
                )
            )
            val loadingView = View.inflate(context, R.layout.layout_loading, null)
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            loadingView.layoutParams = layoutParams
            loadingView.visibility = View.GONE
            addView(loadingView)
        }
    }

}
