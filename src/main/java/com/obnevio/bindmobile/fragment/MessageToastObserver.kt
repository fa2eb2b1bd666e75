/*
 * Shows each emitted message as a toast, but only while the fragment is attached to an activity.
 */
package com.obnevio.bindmobile.fragment

import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils

internal class MessageToastObserver(
    private val fragment: BindMobileFragment
) : Observer<String?> {
    override fun onChanged(value: String?) {
        fragment.activity?.run {
            ToastUtils.show(value)
        }
    }
}
