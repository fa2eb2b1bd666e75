/*
 * Click listener that moves the privilege ViewPager2 back one page.
 */
package com.obnevio.vip.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.obnevio.evertask.R

/**
 * 上一页监听
 */
class PrivilegePreviousClickListener(private val activity: PrivilegeActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // ViewPager2 clamps negative indexes to 0, so a click on the first page leaves the pager
        // where it is.
        activity.findViewById<ViewPager2>(R.id.privilege_viewpager).setCurrentItem(
            activity.findViewById<ViewPager2>(R.id.privilege_viewpager).currentItem - 1
        )
    }
}
