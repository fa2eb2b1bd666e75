/*
 * Toolbar menu handler of the dark-mode settings screen. Choosing the done item opens a dialog
 * that asks to restart the app. Its apply button runs DarkModeApplyListener and its cancel button
 * runs DarkModeCancelListener; every other item is ignored.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.evertask.R;

class DarkModeMenuListener implements Toolbar.OnMenuItemClickListener {

    final DarkModePreferenceFragment fragment;

    DarkModeMenuListener(final DarkModePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        // A null item, like every other item, returns true, so the toolbar treats each click as
        // handled.
        if (menuItem == null) {
            return true;
        }
        final int itemId = menuItem.getItemId();
        if (itemId == R.id.dark_mode_done) {
            final DarkModePreferenceFragment frg = this.fragment;
            // A detached fragment has no activity, and then no dialog is shown.
            final Activity activity = frg.getActivity();
            if (activity != null) {
                new ENAlertDialogBuilder(activity)
                        .setMessage(R.string.dark_mode_restart_app_tip)
                        .setPositiveButton(R.string.apply, new DarkModeApplyListener(frg, activity))
                        .setNegativeButton(R.string.cancel, new DarkModeCancelListener(frg))
                        .create()
                        .show();
            }
        }
        return true;
    }
}
