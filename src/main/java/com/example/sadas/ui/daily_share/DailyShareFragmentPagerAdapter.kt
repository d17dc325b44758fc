/*
 * Pager adapter over a fixed card list, creating one DailyShareItemFragment per item.
 */
package com.example.sadas.ui.daily_share

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.example.sadas.entity.DailyShareItemInfo

/**
 * 每日分享卡片，每页一个 DailyShareItemFragment；只有当前页处于 resumed，离开的页面会停止播放
 */
class DailyShareFragmentPagerAdapter(
    fm: FragmentManager,
    private val dailyShareItemInfoList: List<DailyShareItemInfo>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = dailyShareItemInfoList.size

    /**
     * FragmentStatePagerAdapter calls this only when a page needs a new fragment, so each call
     * builds one from that position's item.
     */
    override fun getItem(position: Int): Fragment = DailyShareItemFragment.newInstance(dailyShareItemInfoList[position])
}
