/*
 * Logs each bind result. On true it passes the trimmed mobile input to the pending params'
 * clearCache, or null if the binding is gone, and then hides the keyboard for the SMS code field.
 */
package com.obnevio.bindmobile.fragment

import androidx.lifecycle.Observer
import logging.Logger2

internal class BindResultObserver(
    private val fragment: BindMobileFragment
) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "Mobile_Bind: " + fragment.logTag + " initObserver mBindMobileResultStatus status=" + value)
        }
        if (value) {
            fragment.pendingParams?.clearCache(fragment.binding?.mobileInput?.text?.toString()?.trim())
        }
        if (value == true) {
            BindMobileFragment.hideKeyboardFor(fragment, fragment.binding?.smsCodeInput)
        } else if (value == false) {
        }
    }
}
