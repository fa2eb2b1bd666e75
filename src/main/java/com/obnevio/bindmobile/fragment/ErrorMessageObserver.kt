/*
 * Turns a non-null string resource id into its text and shows it as the fragment's error; null
 * values are ignored.
 */
package com.obnevio.bindmobile.fragment

import androidx.lifecycle.Observer

internal class ErrorMessageObserver(
    private val fragment: BindMobileFragment
) : Observer<Int?> {
    override fun onChanged(value: Int?) {
        if (value != null) {
            BindMobileFragment.showErrorFor(
                fragment,
                fragment.resources.getString(value)
            )
        }
    }
}
