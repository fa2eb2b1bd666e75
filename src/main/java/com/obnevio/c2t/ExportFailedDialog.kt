/*
 * Shows an untitled, non-cancelable export-failed alert on the given activity through ErrorDialog.
 */
package com.obnevio.c2t

import android.app.Activity
import com.obnevio.evertask.R
import org.jetbrains.anko.alert

object ExportFailedDialog : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        activity.alert(ErrorDialog(null, R.string.export_failed)).show()
    }
}
