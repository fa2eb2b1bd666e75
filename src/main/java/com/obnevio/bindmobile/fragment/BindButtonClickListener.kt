/*
 * On a bind-button tap, submits the bind through the fragment, then records a registration-popup
 * click event.
 */
package com.obnevio.bindmobile.fragment

import android.view.View

internal class BindButtonClickListener(
    private val fragment: BindMobileFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        BindMobileFragment.submitBind(fragment)
        BindMobileFragment.viewModelOf(fragment).trackRegistrationPopup("click_bind_phone_number")
    }
}
