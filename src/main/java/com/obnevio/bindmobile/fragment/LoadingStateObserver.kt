/*
 * Mirrors each emitted loading flag onto the fragment: true shows the loading indicator and false
 * hides it.
 */
package com.obnevio.bindmobile.fragment

import androidx.lifecycle.Observer

internal class LoadingStateObserver(
    private val fragment: BindMobileFragment
) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            BindMobileFragment.showLoading(fragment)
        } else {
            BindMobileFragment.hideLoading(fragment)
        }
    }
}
