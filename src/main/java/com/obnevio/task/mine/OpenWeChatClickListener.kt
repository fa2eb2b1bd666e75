/*
 * Opens WeChatIdentifyActivity from the fragment's activity when the bound view is tapped; the
 * clicked view is ignored.
 */
package com.obnevio.task.mine

import android.content.Context
import android.content.Intent
import android.view.View

class OpenWeChatClickListener(private val fragment: TaskMineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context: Context = fragment.mActivity
        context.startActivity(Intent(context, WeChatIdentifyActivity::class.java))
    }
}
