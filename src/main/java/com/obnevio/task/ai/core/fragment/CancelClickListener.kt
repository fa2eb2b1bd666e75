/*
 * Records a cancel click and closes the dialog. Allowing state loss keeps the dismiss from
 * throwing after the state has been saved.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import com.evernote.payment.CommonTypeConverters

internal class CancelClickListener(private val fragment: TaskAIDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        CommonTypeConverters.trackEvent(fragment.readEventPrefix(), "click", "cancel")
        fragment.dismissAllowingStateLoss()
    }
}
