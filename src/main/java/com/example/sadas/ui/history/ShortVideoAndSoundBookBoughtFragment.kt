/*
 * Shows two bought-content lists in a swipeable pager, each a HistoryFragment built from its own
 * number, and keeps two text tabs in step with the pager. initView builds the pages. initListener
 * then wires tab taps to the pager, restyles both tabs whenever a page is selected, and finally
 * opens the second page.
 */
package com.example.sadas.ui.history

import androidx.viewpager.widget.ViewPager
import com.example.sadas.R
import com.example.sadas.base.BaseFragmentPagerAdapter
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.singleClick
import kotlinx.android.synthetic.main.fragment_short_video_and_sound_book_bought.*

class ShortVideoAndSoundBookBoughtFragment : BaseVmFragment<BaseViewModel>() {

    override fun layoutRes(): Int = R.layout.fragment_short_video_and_sound_book_bought
    override fun viewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        // There are only two pages, so a limit of 2 keeps both child fragments alive and switching
        // tabs never rebuilds a list.
        vpBoughtContent.offscreenPageLimit = 2
        // Page order is a contract with initListener: index 0 belongs to tvShortVideoBoughtTab and
        // index 1 to tvSoundBookBoughtTab.
        vpBoughtContent.adapter = BaseFragmentPagerAdapter(
            childFragmentManager,
            listOf(
                HistoryFragment.newInstance(5),
                HistoryFragment.newInstance(4)
            )
        )
    }

    override fun initListener() {
        tvShortVideoBoughtTab.singleClick { vpBoughtContent.currentItem = 0 }
        tvSoundBookBoughtTab.singleClick { vpBoughtContent.currentItem = 1 }

        vpBoughtContent.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The selected tab gets 15sp text in text_color_seven and the other gets 13sp in
                // text_color_sixteen. For example, position 1 enlarges the sound-book tab and
                // shrinks the short-video tab.
                tvShortVideoBoughtTab.textSize = if (position == 0) 15f else 13f
                tvShortVideoBoughtTab.setTextColor(getColorCompat(context, if (position == 0) R.color.text_color_seven else R.color.text_color_sixteen))
                tvSoundBookBoughtTab.textSize = if (position == 1) 15f else 13f
                tvSoundBookBoughtTab.setTextColor(getColorCompat(context, if (position == 1) R.color.text_color_seven else R.color.text_color_sixteen))
            }
        })

        // This runs after the listener is added, so the move from page 0 to 1 fires
        // onPageSelected(1) and gives the tabs their first styling. It needs the adapter from
        // initView to be in place already, because ViewPager ignores it otherwise.
        vpBoughtContent.setCurrentItem(1, false)
    }

    companion object {
        fun newInstance(): ShortVideoAndSoundBookBoughtFragment = ShortVideoAndSoundBookBoughtFragment()
    }
}
