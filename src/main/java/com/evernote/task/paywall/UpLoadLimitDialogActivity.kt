package com.evernote.task.paywall

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.evertask.R

/**
 * Tells an account that is already on the top level that an upload limit was reached:
 * limit_type 1 is the size of a single note, 2 the monthly upload quota. Closes with the dialog.
 */
class UpLoadLimitDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val limitType = intent.getIntExtra("limit_type", 1)
        val title = if (limitType == 2) R.string.paywall_over_quota_title else R.string.paywall_note_size_title
        val message = if (limitType == 2) R.string.paywall_over_quota_desc else R.string.paywall_note_size_desc
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_out_of_limit_got_it) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { finish() }
            .show()
    }
}
