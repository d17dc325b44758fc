/*
 * Base fragment that builds its view, binds a ViewModel of the class a subclass names, and drives
 * the page's loading overlay and LoadSir state pages from that ViewModel's LiveData. onViewCreated
 * gets the ViewModel first, then calls the init hooks in a fixed order, and onResume calls
 * initData only on the first resume. Subclasses opt in to the overlay through
 * needInjectLoadingView and to state pages through providePageStateContainer.
 */
package com.example.sadas.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.example.sadas.R
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.loadsir.getLoadSir
import com.example.sadas.loadsir.setLoadContentStatus
import com.kingja.loadsir.core.LoadService

abstract class BaseVmFragment<VM : BaseViewModel> : Fragment() {
  /**
   * Assigned in onViewCreated; reading it earlier throws because it is lateinit.
   */
  lateinit var mViewModel: VM
    protected set
  private var mLazyLoaded = false
  protected var pageInTime = 0L

  protected var loadSirService: LoadService<Any>? = null

  protected abstract fun layoutRes(): Int

  protected abstract fun viewModelClass():Class<VM>

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return if (needInjectLoadingView()) injectProgress(layoutRes())
    else inflater.inflate(layoutRes(), container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Must run before the hooks below, since they and initCommonObserver read mViewModel.
    mViewModel = ViewModelProvider(this).get(viewModelClass())
    initView()
    initListener()
    initObserver()
    initCommonObserver()
    // Runs after initView, so providePageStateContainer may return a view set up there.
    initPageState()
  }

  override fun onResume() {
    super.onResume()
    // Limits initData to one call per fragment instance; later resumes only refresh pageInTime.
    if (!mLazyLoaded) {
      lazyLoaded = true
      initData()
    }
    pageInTime = System.currentTimeMillis()
  }

  /**
   * 控制页的加载loading
   */
  fun changeLoadingShowState(show: Boolean) {
    // The safe call does nothing when the view tree has no view with this id.
    requireView().findViewById<FrameLayout>(R.id.clPageLoadingRoot)?.isVisible = show
  }

  /**
   * 通用的加载页的逻辑
   */
  private fun initCommonObserver() {
    mViewModel.pageLoadingShow.observe(viewLifecycleOwner) { show ->
      changeLoadingShowState(show)
    }

    //当页面加载状态改变触发
    mViewModel.loadContentStatus.observe(viewLifecycleOwner) { loadContentStatus ->
      if (loadContentStatus == LoadContentStatus.SUCCESS) onPageLoadSuccess()
      // onPageLoadSuccess runs before LoadSir switches state; with no registered container only
      // the callback fires.
      loadSirService?.setLoadContentStatus(loadContentStatus)
    }
  }

  open fun initView() {}

  open fun initListener() {}

  open fun initObserver() {}

  open fun initData() {}

  protected var lazyLoaded: Boolean
    get() = mLazyLoaded
    private set(lazyLoaded) {
      mLazyLoaded = lazyLoaded
    }

  /**
   * 提供注册LoadSir状态页的容器，返回null则不注册
   */
  open fun providePageStateContainer(): View? = null

  /**
   * 是否需要注入LoadingView
   */
  open fun needInjectLoadingView(): Boolean {
    return false
  }

  /**
   * 状态页点击重试的时候触发
   */
  open fun pageStateErrorRetryAction() {}

  /**
   * 初始化页面状态
   */
  open fun initPageState() {
    // No container means no LoadSir registration, so loadSirService stays null.
    providePageStateContainer() ?: return
    loadSirService = getLoadSir().register(providePageStateContainer()!!) {
      pageStateErrorRetryAction()
    }
  }

  /**
   * 加载成功会触发
   */
  open fun onPageLoadSuccess() {}

  private fun injectProgress(@LayoutRes layoutId: Int): View? {
    return context?.let {
      FrameLayout(it).apply {
        addView(View.inflate(context, layoutId, null))
        // The loading view is added second so it sits above the page, centered and hidden until
        // changeLoadingShowState shows it; with no context the whole method returns null.
        addView(View.inflate(context, R.layout.layout_loading, null).apply {
          layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
          ).apply {
            gravity = Gravity.CENTER
          }
          isVisible = false
        })
      }
    }
  }
}
