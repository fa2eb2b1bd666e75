package com.evernote.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.card.CardActionsUtil;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.EmailConfirmationUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

/**
 * Asks the user to check the email address of the account: a migrated account confirms that the
 * address is still right, any other account has a verification mail sent to it; either can go
 * and change the address instead. Started from the email notification (its actions come as the
 * intent data EmailConfirmationUtil.URI_CONFIRM / URI_VERIFY / URI_UPDATE and are carried out at
 * once) or by a screen that needs a verified address ("EXTRA_MODE_SHARE_VIA_EMAIL": what needs it).
 */
public class EmailConfirmActivity extends MaterialDialogActivity {

    public static final String EXTRA_MODE = "EXTRA_MODE_SHARE_VIA_EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BaseAccount account = accountOf(getIntent());
        if (account == null || !account.isValid()) {
            finish();
            return;
        }
        Uri action = getIntent().getData();
        if (EmailConfirmationUtil.URI_CONFIRM.equals(action)) {
            confirm(account);
            finish();
            return;
        } else if (EmailConfirmationUtil.URI_VERIFY.equals(action)) {
            verify(account);
            finish();
            return;
        } else if (EmailConfirmationUtil.URI_UPDATE.equals(action)) {
            update();
            finish();
            return;
        }

        final boolean migrated = account.getInfo().isMigrated();
        Tracker.trackEvent("email_check", migrated ? "confirmation_dialog" : "verification_dialog",
                "show_mode_" + getIntent().getIntExtra(EXTRA_MODE, 1), 0L);
        setDialogTitle(migrated ? R.string.email_conf_notification_title : R.string.email_verify_notification_title);
        String email = account.getInfo().getEmail();
        setMessage(TextUtils.isEmpty(email) ? "" : email);
        setPositiveButton(migrated ? R.string.email_conf_notification_confirm : R.string.email_conf_notification_verify, v -> {
            if (migrated) {
                confirm(account);
            } else {
                verify(account);
            }
            finish();
        });
        setNegativeButton(R.string.email_conf_notification_update, v -> {
            update();
            finish();
        });
    }

    /** The address is still right: it counts as confirmed now. */
    private void confirm(BaseAccount account) {
        AppAccountInfo info = account.getInfo();
        info.setLastEmailConfirm(System.currentTimeMillis());
        info.setEmailVerified(true, true);
        Tracker.trackEvent("email_check", "confirmation", "confirmed", 0L);
        ToastUtils.showShortMessage(R.string.email_conf_notification_confirm);
    }

    /** Sends the verification mail to the address (and tells the user where it went). */
    private void verify(BaseAccount account) {
        Tracker.trackEvent("email_check", "verification", "send_email", 0L);
        new CardActionsUtil(this, account).showEmailConfirmation();
    }

    /** The address is wrong: the account settings, where it can be changed. */
    private void update() {
        Tracker.trackEvent("email_check", "update", "open_settings", 0L);
        Intent settings = new Intent(this, EvernotePreferenceActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settings);
    }

    private static BaseAccount accountOf(Intent intent) {
        BaseAccount account = AppComponents.accountManager().getAccountFromIntent(intent);
        return account != null ? account : AppComponents.accountManager().getCurrentAccount();
    }

    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return null;
    }
}
