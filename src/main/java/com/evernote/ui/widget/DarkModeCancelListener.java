/*
 * Negative-button handler of the dark-mode restart dialog: the dialog closes on the click, and
 * this handler stores nothing and restarts nothing.
 */
package com.evernote.ui.widget;

import android.content.DialogInterface;

class DarkModeCancelListener implements DialogInterface.OnClickListener {

    DarkModeCancelListener(final DarkModePreferenceFragment fragment) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
