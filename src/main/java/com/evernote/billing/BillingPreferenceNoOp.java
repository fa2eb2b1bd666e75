package com.evernote.billing;

/**
 * Purchase state of an account that cannot buy (logged out): nothing stored, nothing pending.
 */
public class BillingPreferenceNoOp extends BillingPreference {

    public BillingPreferenceNoOp() {
        super();
    }
}
