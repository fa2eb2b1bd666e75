/*
 * Closes the bind-mobile screen when its background is tapped.
 */
package com.obnevio.task.ai.activity

import android.view.View

internal class CloseClickListener(private val activity: BindMobileActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
