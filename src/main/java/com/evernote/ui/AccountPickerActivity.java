package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the signed-in accounts; the choice is returned as the account extra
 * of the result intent (read with AccountManager.getAccountFromIntent). The account given to the
 * {@link IntentBuilder} is shown as the current one. EXTRA_SHOW_MODE is passed through for the
 * caller's own use (3: linking a contact to an account).
 */
public class AccountPickerActivity extends BetterActivity {

    public static final String EXTRA_SHOW_MODE = "EXTRA_SHOW_MODE";

    /** Builds the intent that opens the picker with the current account marked. */
    public static class IntentBuilder {
        private BaseAccount account;

        public IntentBuilder setAccount(BaseAccount account) {
            this.account = account;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Evernote.getEvernoteApplicationContext(), AccountPickerActivity.class);
            if (account != null) {
                AppComponents.accountManager().addAccountExtraToIntent(intent, account);
            }
            return intent;
        }

        /** Same as {@link #build()}. */
        public Intent getIntent2() {
            return build();
        }
    }

    /** The rows of the picker, one per account; a tap reports the account to {@link #outer}. */
    public static class AccountAdapter {
        final AccountPickerActivity outer;
        final List<BaseAccount> accounts = new ArrayList<>();

        AccountAdapter(AccountPickerActivity outer) {
            this.outer = outer;
            for (BaseAccount account : AppComponents.accountManager().getAccounts()) {
                accounts.add(account);
            }
        }

        void bind(LinearLayout container, @Nullable BaseAccount current) {
            Context context = container.getContext();
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            container.removeAllViews();
            for (BaseAccount account : accounts) {
                TextView row = new TextView(context);
                row.setPadding(pad, pad, pad, pad);
                row.setTextSize(16);
                row.setText(label(account));
                if (account.equals(current)) {
                    row.setTypeface(row.getTypeface(), Typeface.BOLD);
                }
                row.setOnClickListener(new AccountSwitchClickListener(this, account));
                container.addView(row);
            }
        }

        private static String label(BaseAccount account) {
            String email = null;
            try {
                email = account.getInfo().getEmail();
            } catch (Exception ignored) {
                // an account without loaded info is shown by its id
            }
            return TextUtils.isEmpty(email) ? String.valueOf(account.getUserId()) : email;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        AccountAdapter adapter = new AccountAdapter(this);
        adapter.bind(container, AppComponents.accountManager().getAccountFromIntent(getIntent()));
        setContentView(container);
    }

    /** Returns the picked account to the caller. */
    public void onAccountPicked(BaseAccount account) {
        Intent data = new Intent();
        AppComponents.accountManager().addAccountExtraToIntent(data, account);
        data.putExtra(EXTRA_SHOW_MODE, getIntent().getIntExtra(EXTRA_SHOW_MODE, 0));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
