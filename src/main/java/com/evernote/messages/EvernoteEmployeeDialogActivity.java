package com.evernote.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.AppPreferences2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.evertask.R;

import app.config2.ConfigManager;

/**
 * Tells a user signed in with an account of the app maker's own business (the business whose id
 * the remote config "employee_business_id" gives; none by default) that they use that account.
 * Shown once per account.
 */
public class EvernoteEmployeeDialogActivity extends MaterialDialogActivity {

    static final String CONFIG_EMPLOYEE_BUSINESS_ID = "employee_business_id";
    private static final String PREF_SHOWN_PREFIX = "EMPLOYEE_DIALOG_SHOWN_";

    /** Whether the account belongs to the configured business. */
    public static boolean isEmployee(BaseAccount account) {
        if (account == null || !account.isValid()) {
            return false;
        }
        AppAccountInfo info = account.getInfo();
        if (!info.isBusinessUser()) {
            return false;
        }
        Integer employeeBusinessId = ConfigManager.getInstance().getConfig(CONFIG_EMPLOYEE_BUSINESS_ID, -1);
        return employeeBusinessId != null && employeeBusinessId > 0 && info.getBusinessId() == employeeBusinessId;
    }

    /** Shows the notice for the current account if it belongs to the business and has not seen it. */
    public static void showIfEmployee(Activity activity) {
        if (activity == null) {
            return;
        }
        BaseAccount account = AppComponents.accountManager().getCurrentAccount();
        if (!isEmployee(account)) {
            return;
        }
        String key = PREF_SHOWN_PREFIX + account.getUserId();
        if (AppPreferences2.getBooleanValue(key, false)) {
            return;
        }
        AppPreferences2.writeBoolean(key, true);
        Intent intent = new Intent(activity, EvernoteEmployeeDialogActivity.class);
        AppComponents.accountManager().putAccountExtra(intent, account);
        activity.startActivity(intent);
    }

    /** Same as {@link #showIfEmployee}: the home screen asks on every start. */
    public static void showIfNeeded(Activity activity) {
        showIfEmployee(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAccount account = AppComponents.accountManager().getAccountFromIntent(getIntent());
        if (account == null) {
            account = AppComponents.accountManager().getCurrentAccount();
        }
        String business = account.getInfo().getBusinessName();
        setDialogTitle(business == null ? "" : business);
        setMessage(getString(R.string.employee_dialog_message, business == null ? "" : business));
        setPositiveButton(R.string.ok, v -> dismiss());
    }

    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return null;
    }
}
