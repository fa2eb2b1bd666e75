package com.evernote.payment;

import logging.Logger;

/**
 * Holds a fragment reference; the static block builds a Logger named after this class without
 * storing it.
 */
public class FragmentHolder {
    NewPaymentFragment fragment;

    static {
        String simpleName = FragmentHolder.class.getSimpleName();
        new Logger(simpleName, null);
    }

    public FragmentHolder(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }
}
