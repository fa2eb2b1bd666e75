/*
 * Holds an activity, account and container so a Handler can build the context snackbar later;
 * run() forwards all three to SnackbarUtils.showContextSnackbar2.
 */
package com.evernote.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.evernote.client.BaseAccount;

class ContextSnackbarRunnable implements Runnable{

    final BaseAccount account;
    final Activity activity;
    final ViewGroup group;

    ContextSnackbarRunnable(Activity activity, BaseAccount account, ViewGroup container) {
        this.activity = activity;
        this.account = account;
        this.group = container;
    }

    @Override
    public void run() {
        SnackbarUtils.showContextSnackbar2(activity, account, group);
    }

}
