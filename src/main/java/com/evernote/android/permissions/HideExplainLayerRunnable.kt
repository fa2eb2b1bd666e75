/*
 * Removes the view tagged "PermissionExplainLayer" from the given frame, ignoring any throwable
 * raised while doing so.
 */
package com.evernote.android.permissions

import android.app.Activity
import android.widget.FrameLayout

internal class HideExplainLayerRunnable(private val viewGroup: FrameLayout, activity: Activity) : Runnable {
    override fun run() {
        try {
            viewGroup.removeView(viewGroup.findViewWithTag("PermissionExplainLayer"))
        } catch (t: Throwable) {
        }

    }
}
