package com.evernote.ui;

import android.view.View;

import app.auth.ServiceLevel;

/**
 * Base type for paywall options.
 */
public abstract class PaywallOptions {

    /**
     * Holds the tier, text and key handed to the upgrade flow; all three can be changed later by
     * click handlers.
     */
    public abstract static class PaywallOption extends PaywallOptions {
        protected String key;
        protected String text;
        protected ServiceLevel tier;

        public PaywallOption(ServiceLevel servicelevel, String s, String s1) {
            super();
            tier = servicelevel;
            text = s;
            key = s1;
        }
    }


    public PaywallOptions() {
    }

    /** Fills the inflated upgrade badge of a settings row; the base badge needs nothing. */
    public void buildUpsellBadge(View badge) {
        if (badge != null) {
            badge.setVisibility(View.VISIBLE);
        }
    }

    /** What a tap on the badge does; the base badge does nothing. */
    public void setOnUpsellClickListener(View badge) {
    }
}
