/*
 * Gives a ViewPager2 a fixed list of fragments that are built beforehand. The page count is the
 * list size.
 */
package com.obnevio.task.ai.core.fragment

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerAdapter(fragment: Fragment, fragmentList:List<Fragment>) : FragmentStateAdapter(fragment) {
    val fragments: List<Fragment> = fragmentList
    override fun getItemCount(): Int {
        return fragments.size
    }
    override fun createFragment(position: Int): Fragment {
        // The position must be from 0 up to fragments.size - 1, or get throws.
        return fragments.get(position)
    }
}
