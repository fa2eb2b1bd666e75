/*
 * Shows a themed alert with the contact information text when the contact row is clicked, and
 * closes it through its single confirm button.
 */
package com.obnevio.task.mine.about

import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.evertask.R

internal class ContactUsDialogListener(private val fragment: ProfileAboutFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val layout = ProfileAboutFragment.DEFAULT_VALUE

        // The activity is wrapped with the standard dialog theme so the alert takes that style
        // rather than the activity's own.
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                fragment.activity,
                R.style.StandardDialogTheme
            )
        )
        builder.setMessage(R.string.contact_us_info)
            .setPositiveButton(R.string.ok, ContactDismissListener).create().show()
    }
}
