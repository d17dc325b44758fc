/*
 * Pairs a two-page pager of HistoryFragment lists, built from the numbers 3 and 2, with two text
 * tabs that switch and mirror the current page. initView creates the pages. initListener links
 * taps to pages, restyles the tabs on each selection, and starts on the second page.
 */
package com.example.sadas.ui.history

import androidx.viewpager.widget.ViewPager
import com.example.sadas.R
import com.example.sadas.base.BaseFragmentPagerAdapter
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.singleClick
import kotlinx.android.synthetic.main.fragment_short_video_and_sound_book_history.*

class ShortVideoAndSoundBookHistoryFragment : BaseVmFragment<BaseViewModel>() {

    override fun layoutRes(): Int = R.layout.fragment_short_video_and_sound_book_history
    override fun viewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        // A limit of 2 covers both pages, so neither HistoryFragment is destroyed when the user
        // swipes between them.
        vpHistoryContent.offscreenPageLimit = 2
        // Index 0 must stay the page for tvShortVideoTab and index 1 the page for tvSoundBookTab,
        // because the tab handlers below address pages by these indices.
        vpHistoryContent.adapter = BaseFragmentPagerAdapter(
            childFragmentManager,
            listOf(
                HistoryFragment.newInstance(3),
                HistoryFragment.newInstance(2)
            )
        )
    }

    override fun initListener() {
        tvShortVideoTab.singleClick { vpHistoryContent.currentItem = 0 }
        tvSoundBookTab.singleClick { vpHistoryContent.currentItem = 1 }

        vpHistoryContent.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Both tabs are restyled on every selection, so exactly one of them shows 15sp
                // text in text_color_seven. Selecting page 0 enlarges tvShortVideoTab and sets
                // tvSoundBookTab to 13sp in text_color_sixteen.
                tvShortVideoTab.textSize = if (position == 0) 15f else 13f
                tvShortVideoTab.setTextColor(getColorCompat(context, if (position == 0) R.color.text_color_seven else R.color.text_color_sixteen))
                tvSoundBookTab.textSize = if (position == 1) 15f else 13f
                tvSoundBookTab.setTextColor(getColorCompat(context, if (position == 1) R.color.text_color_seven else R.color.text_color_sixteen))
            }
        })

        // The listener is registered first, so this jump from page 0 triggers onPageSelected(1)
        // and applies the initial tab styles. Without it, both tabs would keep their layout
        // styling until the first swipe.
        vpHistoryContent.setCurrentItem(1, false)
    }

    companion object {
        fun newInstance(): ShortVideoAndSoundBookHistoryFragment = ShortVideoAndSoundBookHistoryFragment()
    }
}
