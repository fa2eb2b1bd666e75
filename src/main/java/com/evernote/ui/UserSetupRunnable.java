package com.evernote.ui;

import com.evernote.util.UpsellUtil;

/**
 * Finishes setup. It offers the desktop upsell only when an email was requested and no desktop
 * email info exists yet.
 */
class UserSetupRunnable implements Runnable {
    final UserSetupActivity activity;

    UserSetupRunnable(UserSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setSmoothProgressBarVisibility(false);
        if (activity.sendDesktopEmail && activity.getAccount().info().getDesktopEmailInfo() == null) {
            // The password set-up has just been done, so the email goes out without asking for it again.
            UpsellUtil.sendDesktopEmail(activity, activity.getAccount(), true);
        }
        // A value of -1 is Activity.RESULT_OK.
        activity.setResult(-1);
        activity.finish();
    }
}
