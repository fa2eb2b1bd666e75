/*
 * Click handler that dismisses the given YXAutoRenewalDialog on any click.
 */
package com.obnevio.vip.ui

import android.view.View

internal class AutoRenewalDismissListener(private val dialog: YXAutoRenewalDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
