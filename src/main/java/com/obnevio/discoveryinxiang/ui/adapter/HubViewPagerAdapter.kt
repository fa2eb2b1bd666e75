/*
 * Supplies a two-page pager: position 0 builds an EverHubFragment and any other position builds an
 * EverHubCollegeFragment.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.obnevio.discoveryinxiang.EverHubCollegeFragment
import com.obnevio.discoveryinxiang.EverHubFragment

class HubViewPagerAdapter protected constructor(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {
    override fun getItem(i: Int): Fragment {
        return if (i == 0) {
             // A new fragment instance is returned each time the pager asks for a page.
             EverHubFragment()
        } else {
            EverHubCollegeFragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
