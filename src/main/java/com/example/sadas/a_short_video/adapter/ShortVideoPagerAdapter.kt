/*
 * Turns videoList into ViewPager2 pages. Each position gets a ShortVideoPlayFragment built from
 * that item plus the shared source page, event and video ids and the isMain flag.
 */
package com.example.sadas.a_short_video.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.example.sadas.a_short_video.ui.ShortVideoPlayFragment
import com.example.sadas.entity.VideoInfo

class ShortVideoPagerAdapter(
    fragment: Fragment,
    val videoList: List<VideoInfo>,
    private val fromPageId: String?,
    private val fromEventId: String?,
    private val fromVideoId: String?,
    private val isMain: Boolean = false
) :
    FragmentStateAdapter(fragment) {
    override fun getItemCount() = videoList.size

    /**
     * FragmentStateAdapter calls this once for each page it shows, so position stays within 0
     * until videoList.size.
     */
    override fun createFragment(position: Int) = ShortVideoPlayFragment.newInstance(
        videoList[position],
        fromPageId,
        fromEventId,
        fromVideoId,
        isMain
    )
}
