/*
 * Serves a fixed list of fragments to a ViewPager, optionally with one title per page at the same
 * index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 */
package com.example.sadas.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 *
 * 带标题或不带标题的ViewPager adapter
 *
 */
open class BaseFragmentPagerAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<CharSequence>? = null
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Titles are looked up by position, so a size mismatch would break getPageTitle. When titles
     * is null the check is skipped and every page title is null.
     */
    init {
        // fragments和titles size必须一致
        if (titles != null && titles.size != fragments.size) {
            throw IllegalArgumentException("Fragments and titles list size must match!")
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence? {
        return titles?.get(position)
    }

    /**
     * FragmentPagerAdapter uses this id to find a fragment it has already added. Here the id
     * follows the fragment instance's hashCode rather than its position.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

}
