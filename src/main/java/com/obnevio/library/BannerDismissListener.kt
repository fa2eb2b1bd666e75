/*
 * Records a paywall file-size click on the outer listener's fragment when the banner is dismissed.
 */
package com.obnevio.library

import com.evernote.ui.widget.EvernoteBanner

internal class BannerDismissListener(private val outer: LibraryListFragment.PaywallBannerListener) : EvernoteBanner.DismissListener {

    override fun onDismiss() {
        outer.fragment.trackPaywallFileSizeClick()
    }
}
