/*
 * Dismisses the dialog first, then runs its onExperience callback if one was supplied.
 */
package com.obnevio.task.ai.dialog

import android.view.View

class ExperienceClickListener(private val dialog: AiStartDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        this@ExperienceClickListener.dialog.dismiss()
        dialog.onExperience?.invoke()
    }
}
