package com.evernote.ui.landing;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.AppPreferences2;
import com.obnevio.evertask.R;

import push.AppMarketHelper;

/**
 * The reminder LandingActivity opens (once, for part of the users) to ask for an update of the
 * app: "update" opens the app's page in the store, "later" just closes. Either way the reminder is
 * recorded as shown ("APP_UPDATE_REMINDER_SHOWN"), so it does not come back.
 */
public class AppUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences2.writeBoolean("APP_UPDATE_REMINDER_SHOWN", true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_evernote_title)
                .setMessage(R.string.new_update)
                .setPositiveButton(R.string.update, (dialog, which) -> AppMarketHelper.openAppStoreDetail())
                .setNegativeButton(R.string.update_later, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
