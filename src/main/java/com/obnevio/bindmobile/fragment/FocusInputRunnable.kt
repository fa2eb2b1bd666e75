/*
 * When run, shows the soft keyboard for the fragment's mobile input field.
 */
package com.obnevio.bindmobile.fragment

internal class FocusInputRunnable(
    private val fragment: BindMobileFragment
) : Runnable {
    override fun run() {
        BindMobileFragment.showKeyboardFor(fragment, fragment.binding?.mobileInput)
    }
}
