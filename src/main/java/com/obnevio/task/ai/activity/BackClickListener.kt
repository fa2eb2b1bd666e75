/*
 * Closes the bind-mobile screen when the close icon is tapped.
 */
package com.obnevio.task.ai.activity

import android.view.View

internal class BackClickListener(private val activity: BindMobileActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
