/*
 * Opens ProfileAboutActivity from the fragment's activity when the bound view is tapped, whichever
 * view was clicked.
 */
package com.obnevio.task.mine

import android.content.Context
import android.content.Intent
import android.view.View
import com.obnevio.task.mine.about.ProfileAboutActivity

class ProfileAboutClickListener(private val fragment: TaskMineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context: Context = fragment.mActivity
        context.startActivity(Intent(context, ProfileAboutActivity::class.java))
    }
}
