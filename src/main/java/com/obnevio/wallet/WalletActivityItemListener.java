/*
 * Holds a WalletActivity for the wallet item adapter's callback; the class declares no methods of
 * its own.
 */
package com.obnevio.wallet;

class WalletActivityItemListener implements WalletItemAdapter.WalletItemCallback {

    final WalletActivity activity;

    WalletActivityItemListener(final WalletActivity activity) {
        this.activity = activity;
    }
}
