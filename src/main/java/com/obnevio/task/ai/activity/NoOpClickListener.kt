/*
 * Consumes a click without acting, through one shared instance, so the click goes no further.
 */
package com.obnevio.task.ai.activity

import android.view.View

internal class NoOpClickListener : View.OnClickListener {
    override fun onClick(p0: View?) {
        // NOP
    }

    companion object {
        @JvmField
        val INSTANCE = NoOpClickListener()
    }
}
