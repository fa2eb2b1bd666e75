/*
 * Records a help icon click and opens a fixed help page in the app's web activity.
 */
package com.obnevio.task.ai.core.fragment

import android.net.Uri
import android.view.View
import com.evernote.payment.CommonTypeConverters
import com.evernote.ui.WebActivity

internal class HelpClickListener(private val fragment: TaskAIDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        CommonTypeConverters.trackEvent(fragment.readEventPrefix(), "click", "？")
        // requireContext throws if the fragment is not attached.
        val helpIntent = WebActivity.createBasicIntent(fragment.requireContext(), Uri.parse("https://help.example/l/Tq3"))
        fragment.startActivity(helpIntent)
    }
}
