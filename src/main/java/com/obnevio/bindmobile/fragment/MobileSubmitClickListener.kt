/*
 * Validates the trimmed mobile number, then asks the view model whether it is registered, but only
 * while the fragment has an activity. The checks run in order, and the first one that fails shows
 * its own error and ends the tap.
 */
package com.obnevio.bindmobile.fragment

import android.view.View
import com.obnevio.evertask.R

internal class MobileSubmitClickListener(
    private val fragment: BindMobileFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        val mobile = fragment.binding?.mobileInput?.text?.toString()?.trim()
        if (mobile.isNullOrEmpty()) {
            BindMobileFragment.showErrorFor(fragment, fragment.resources.getString(R.string.txt_tip_input_mobile))
            return
        }
        // Length counts characters after trimming, so a 10-character entry stops here.
        if (mobile.length < 11) {
            BindMobileFragment.showErrorFor(fragment, fragment.resources.getString(R.string.txt_tip_error_invalid_mobile))
            return
        }
        // numbers starting with 170/171 are virtual carrier numbers
        if (Regex("^(17[01])\\d{8}$").matches(mobile)) {
            BindMobileFragment.showErrorFor(fragment, fragment.resources.getString(R.string.txt_tip_invaild_phone_virtual))
            return
        }
        // Disabling the tapped view keeps repeat taps from starting another lookup.
        view.isEnabled = false
        BindMobileFragment.hideErrorTip(fragment)
        fragment.activity?.let {
            BindMobileFragment.viewModelOf(fragment).checkMobileRegistration(it, mobile)
        }
    }
}
