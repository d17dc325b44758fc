/*
 * Shows two child pages in a horizontal pager and switches between them with one toggle button
 * whose tag and icon hold a drawable id. Every page change goes through replaceFragment, which
 * runs at setup, on button clicks, on the "replace_novel_shelf" bus event and on logout. Opening
 * page 1 from the button needs a login and reports a click event first. Logging out while page 1
 * is shown sends the view back to page 0.
 */
package com.example.sadas.a_novel.ui

import android.os.Bundle
import com.example.sadas.R
import com.example.sadas.a_novel.view.MyTransformer
import com.example.sadas.a_novel.view.NoScrollHorizontallyViewPager
import com.example.sadas.a_novel.view.ViewPagerScroller
import com.example.sadas.a_novel.viewmodel.NovelViewModel
import com.example.sadas.base.BaseFragmentPagerAdapter
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.ext.singleClick
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.ClickReportData
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_novel.*

class NovelFragment : BaseVmFragment<NovelViewModel>() {

    companion object {
        fun newInstance(): NovelFragment {
            val args = Bundle()
            val fragment =
                NovelFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView() {
        super.initView()
        vp.setPageTransformer(true, MyTransformer())
        val adapter = BaseFragmentPagerAdapter(
            childFragmentManager,
            listOf(NovelStoreFragment.newInstance(), NovelShelfFragment.newInstance())
        )
        vp.adapter = adapter
        // With only two pages, a limit of 2 keeps both child fragments retained, so switching
        // pages does not rebuild them.
        vp.offscreenPageLimit = 2
        val scroller = ViewPagerScroller(context)
        scroller.initViewPagerScroll(vp)
        // Starts on page 0 and gives the button a tag, so the first click has a value to compare
        // against.
        replaceFragment(R.drawable.ic_my_novel_shelf)
    }

    override fun initObserver() {
        super.initObserver()
        LiveEventBus
            .get("replace_novel_shelf", Int::class.java)
            .observe(this) {
                // Any int posted here also becomes the button icon, so it must be a drawable id;
                // any value other than the shelf icon selects page 1.
                replaceFragment(
                    it
                )
            }
        iv_back_book_store.singleClick {
            if (iv_back_book_store.tag == R.drawable.ic_my_novel_shelf) {
                // Without a login, only the login screen opens; the tag, icon and page stay
                // unchanged.
                if (!isLogin()) {
                    LoginActivity.startActivity(requireActivity())
                } else {
                    ReportDataHelper.reportEvent("eventClick", ClickReportData("我的书架"))
                    replaceFragment(R.drawable.ic_back_book_store)
                }
            } else {
                replaceFragment(R.drawable.ic_my_novel_shelf)
            }
        }

        // A tag equal to the back-to-store icon means page 1 is shown, so a logout returns to page
        // 0; a login event changes nothing.
        LiveEventBus
            .get("user_login_state_changed", Boolean::class.java)
            .observe(this){ isLogin ->
                if(!isLogin&&iv_back_book_store.tag == R.drawable.ic_back_book_store){
                    replaceFragment(R.drawable.ic_my_novel_shelf)
                }
            }
    }

    // The button's tag and icon hold the drawable id; the shelf icon means the store page is shown
    private fun replaceFragment(isBookStore: Int) {
        iv_back_book_store.tag = isBookStore
        iv_back_book_store.setImageResource(isBookStore)
        when (isBookStore) {
            R.drawable.ic_my_novel_shelf -> {
                vp.currentItem = 0
            }
            else -> {
                vp.currentItem = 1
            }
        }
    }

    override fun viewModelClass(): Class<NovelViewModel> {
        return NovelViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_novel
    }


}
