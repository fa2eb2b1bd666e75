/*
 * When run, shows a long toast with the given message; AppInstaller posts it to the main looper.
 * Any exception from creating or showing the toast is swallowed.
 */
package com.evernote.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Utility class for showing Toasts on the main thread
 *
 */
class ToastRunnable implements Runnable {

    final Context context;
    final String message;

    ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
}
