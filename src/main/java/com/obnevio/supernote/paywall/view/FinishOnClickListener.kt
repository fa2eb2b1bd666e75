/*
 * Click listener that closes the given paywall activity whenever its view is tapped.
 */
package com.obnevio.supernote.paywall.view

import android.view.View

internal class FinishOnClickListener(private val activity: SuperNotePaywallActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        this.activity.finish()
    }
}
