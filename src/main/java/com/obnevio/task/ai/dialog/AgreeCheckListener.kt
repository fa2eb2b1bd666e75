/*
 * Mirrors the disclaimer checkbox into the stored agreement flag and the experience button,
 * reporting only ticks, not unticks.
 */
package com.obnevio.task.ai.dialog

import android.widget.CompoundButton
import com.evernote.payment.CommonTypeConverters
import com.obnevio.task.ai.utils.AiPolicyUtils

class AgreeCheckListener(private val dialog: AiStartDialog) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        AiPolicyUtils.setAgreed(this@AgreeCheckListener.dialog.context, isChecked)
        // Both enabled and clickable follow the box, so unticking locks the button again.
        dialog.experienceButton?.isEnabled = isChecked
        dialog.experienceButton?.isClickable = isChecked

        // 勾选同意
        if (isChecked) {
            CommonTypeConverters.trackEvent(dialog.type, "click", "agree")
        }
    }
}
