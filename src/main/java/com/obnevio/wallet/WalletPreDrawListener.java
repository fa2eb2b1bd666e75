/*
 * Runs once before the wallet screen's first draw. It records the height left in the root view,
 * then calls betterShowDialog and updateLayout.
 */
package com.obnevio.wallet;

import android.view.ViewTreeObserver;

import com.evernote.database.dao.DimensionUtil;

class WalletPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final WalletActivity walletActivity;

    WalletPreDrawListener(WalletActivity walletActivity) {
        this.walletActivity = walletActivity;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first, so this work runs only on the first pre-draw pass.
        this.walletActivity.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        // The root view's height minus 108 dp converted for this activity.
        this.walletActivity.availableHeight = this.walletActivity.rootView.getHeight() - DimensionUtil.dpToPx(this.walletActivity, 108.0F);
        this.walletActivity.betterShowDialog(828);
        this.walletActivity.updateLayout();
        return true;
    }
}
