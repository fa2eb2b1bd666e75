/*
 * Closes the agreement dialog without storing agreement or running its callback.
 */
package com.obnevio.task.ai.dialog

import android.view.View

class DismissClickListener(private val dialog: AiStartDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
