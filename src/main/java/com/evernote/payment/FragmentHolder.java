package com.evernote.payment;

import logging.Logger2;
/**
 * Holds a fragment reference; the static block builds a Logger2 named after this class without
 * storing it.
 */
public class FragmentHolder {
    NewPaymentFragment fragment;

    static {
        String simpleName = FragmentHolder.class.getSimpleName();
        new Logger2(simpleName, null);
    }

    public FragmentHolder(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }
}
