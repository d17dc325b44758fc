/*
 * Base dialog fragment that shows its layout in a TransparentDialog-styled dialog stretched to
 * full width, optionally wrapped with a hidden loading view. Once the view exists, it gets the
 * ViewModel either from itself or from the host activity, then runs the init hooks in order. The
 * ViewModel's loading and content-status LiveData are tied to the view lifecycle, driving the
 * overlay and an optional LoadSir page-state service.
 */
package com.example.sadas.base

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.example.sadas.R
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.loadsir.getLoadSir
import com.example.sadas.loadsir.setLoadContentStatus
import com.kingja.loadsir.core.LoadService

/**
 * des  ViewModel DialogFragment基类
 */
abstract class BaseVmDialogFragment<VM : BaseViewModel> : AppCompatDialogFragment() {

    /**
     * Assigned in onViewCreated, so it cannot be used in onCreateView or earlier.
     */
    protected lateinit var mViewModel: VM

    protected var pageInTime = 0L

    // 快速创建的页面状态控制
    private var loadSirService: LoadService<Any>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.TransparentDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If injectProgress returns null because there is no context, no view is created and
        // onViewCreated is not called.
        return if (needInjectLoadingView()) injectProgress(layoutRes()) else inflater.inflate(
            layoutRes(),
            container, false
        )
    }

    /**
     * 在 onViewCreated()中调用
     */
    private fun initViewModel() {
        // When isUseParentViewModel is true, the activity's store is used, so the dialog and the
        // activity share one instance of viewModelClass().
        mViewModel = ViewModelProvider(if (isUseParentViewModel()) requireActivity() else this).get(
            viewModelClass()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initView()
        initData()
        initListener()
        initObserver()
        initCommonObserver()
        // As in the activity base, the ViewModel is created first and the page state is set up
        // last, after the view exists.
        initPageState()
    }

    /**
     * 是否注入加载视图
     */
    open fun needInjectLoadingView(): Boolean {
        return false
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, forcing the dialog window to full width and content height.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    abstract fun viewModelClass(): Class<VM>

    @LayoutRes
    abstract fun layoutRes(): Int

    open fun initView() {

    }

    open fun initData() {

    }

    open fun initListener() {

    }

    open fun initObserver() {

    }

    //使用父的 ViewModel
    open fun isUseParentViewModel(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        pageInTime = System.currentTimeMillis()
    }

    fun changeLoadingShowState(show: Boolean) {
        // view!! throws if this is called before onCreateView returns or after the view is
        // destroyed. Without the loading view, the lookup yields null and nothing changes.
        view!!.findViewById<FrameLayout>(R.id.clPageLoadingRoot)?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    override fun dismiss() {
        // Every dismiss goes through dismissAllowingStateLoss, so dismissing after the host has
        // saved its state does not throw.
        dismissAllowingStateLoss()
    }

    private fun initCommonObserver() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. It also
        // avoids duplicate observers when the view is recreated.
        mViewModel.pageLoadingShow.observe(viewLifecycleOwner) {
            // 控制ProgressBar显隐
            changeLoadingShowState(it)
        }

        mViewModel.loadContentStatus.observe(viewLifecycleOwner) {
            // onPageLoadSuccess runs before the LoadSir state changes, whether or not a service
            // exists.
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

    private fun initPageState() {
        // providePageStateContainer is called twice and should return the same view both times.
        if (providePageStateContainer() == null) return
        loadSirService = getLoadSir().register(providePageStateContainer()!!) {
            pageStateErrorRetryAction()
        }
    }

    open fun pageStateErrorRetryAction() {

    }

    private fun injectProgress(layoutRes: Int): View? {
        // Returns null when the fragment has no context. Otherwise the content is wrapped with a
        // loading view that starts hidden, centred and full width.
        return context?.let {
            FrameLayout(it).apply {
                addView(View.inflate(context, layoutRes, null))
                val progressView = View.inflate(context, R.layout.layout_loading, null)
                val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER
                progressView.layoutParams = layoutParams
                progressView.visibility = View.GONE
                addView(progressView)
            }
        }
    }

}
