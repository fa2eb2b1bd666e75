/*
 * Preference click handler that starts account deletion: it logs a tracking event, shows an error
 * dialog when the network is unreachable, and otherwise picks between an explanatory dialog and
 * the verification screen by the account's region and business status.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.dralalio.activity.VerifyAccountActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.evertask.R;

class DeleteAccountClickListener implements Preference.OnPreferenceClickListener {
    final AccountInfoPreferenceFragment fragment;

    DeleteAccountClickListener(AccountInfoPreferenceFragment accountinfopreferencefragment) {
        fragment = accountinfopreferencefragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Tracker.trackEvent("delete_account", "delete_account_entr_click", " ", null);
        boolean flag;
        // flag records whether the network check already showed dialog 13; the account-type
        // branching runs only when it is false.
        if (DisplayUtils.isNetworkUnreachable(fragment.activity)) {
            fragment.activity.dialogMessage = fragment.activity.getString(R.string.network_is_unreachable);
            fragment.activity.showDialog(13);
            flag = true;
        } else {
            flag = false;
        }
        if (!flag) {
            // Non-China-region accounts and China-region business users both get dialog 14 with
            // different messages; only China-region non-business users reach
            // VerifyAccountActivity.
            if (!fragment.getAccount().getInfo().isChinaRegion()) {
                fragment.activity.dialogMessage = fragment.activity.getString(R.string.expunge_user_evernote_type);
                fragment.activity.showDialog(14);
            } else if (fragment.getAccount().getInfo().isBusinessUser()) {
                fragment.activity.dialogMessage = fragment.activity.getString(R.string.expunge_user_business_type);
                fragment.activity.showDialog(14);
            } else {
                LockablePreferenceActivity lockablepreferenceactivity = fragment.activity;
                Intent intent = new Intent(lockablepreferenceactivity, VerifyAccountActivity.class);
                lockablepreferenceactivity.startActivity(intent);
            }
        }
        // Returns true on every path, so the click always counts as handled.
        return true;
    }

}
