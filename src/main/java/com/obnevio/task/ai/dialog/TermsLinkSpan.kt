/*
 * Makes an agreement title in the dialog's text tappable, opening the terms page through
 * WebActivity's basic intent, started from the dialog's context.
 */
package com.obnevio.task.ai.dialog

import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.evernote.ui.WebActivity

class TermsLinkSpan(
    private val dialog: AiStartDialog,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        dialog.context.startActivity(
            WebActivity.createBasicIntent(
                dialog.context,
                Uri.parse("https://www.notes-company.example/legal/tos/ai/")
            )
        )
    }
}
