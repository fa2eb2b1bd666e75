/*
 * Click listener that moves the privilege ViewPager2 forward one page.
 */
package com.obnevio.vip.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.obnevio.evertask.R

/**
 * 下一页监听
 */
class PrivilegeNextClickListener(private val activity: PrivilegeActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // ViewPager2 clamps an index past the last page, so a click on the last page leaves the
        // pager where it is.
        activity.findViewById<ViewPager2>(R.id.privilege_viewpager).setCurrentItem(
            activity.findViewById<ViewPager2>(R.id.privilege_viewpager).currentItem + 1
        )
    }
}
