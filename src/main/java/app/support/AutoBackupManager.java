/*
 * Mirrors the active account's email into a private preferences file under the key
 * LAST_USER_EMAIL. One instance, created through InstanceHolder, owns an AccountChangeListener
 * that tracks the current valid account and listens to that account's preferences. It re-syncs
 * when the active user changes or when a watched key changes. Writes go through EmailPrefsEditor,
 * which batches puts on one editor and applies them only when a value actually differs.
 */
package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class AutoBackupManager {

    /**
     * Account preference keys to mirror; the list is unmodifiable and holds only email, which is
     * also the only key syncWatchedKeys acts on.
     */
    protected static final List<String> watchedKeys;

    private final Context context = Evernote.getAppContext();
    private final EmailPrefs emailPrefs = new EmailPrefs();
    /**
     * Built with each instance, so constructing the manager registers a preference listener on the
     * current account and subscribes to active user changes.
     */
    private final AccountChangeListener listener = new AccountChangeListener();

    static {
        Logger2.forClass(AutoBackupManager.class);
        watchedKeys = Collections.unmodifiableList(Collections.singletonList("email"));
        // Touches a static field of CrashReporter; the value itself is unused.
        int mode = CrashReporter.mode;
    }

    protected AutoBackupManager() {
    }

    public static synchronized AutoBackupManager getInstance() {
        // The instance is created when InstanceHolder is first loaded, so the first call also
        // builds the listener and its subscription.
        return InstanceHolder.INSTANCE;
    }

    public EmailPrefs getEmailPrefs() {
        return emailPrefs;
    }

    public SharedPreferences getPrefs() {
        // Each call looks the file up by name, so readers and editors all work on the same private
        // preferences.
        return context.getSharedPreferences("androidAutoBackup", Context.MODE_PRIVATE);
    }

    public void refresh() {
        // Syncs every watched key from the current account, even when no preference change has
        // occurred.
        listener.syncWatchedKeys(watchedKeys);
    }

    private final class AccountChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Volatile so that reads outside the synchronized updateAccount see the latest value; null
         * when there is no valid account, which turns every sync into a no-op.
         */
        private volatile BaseAccount account;

        public AccountChangeListener() {
            updateAccount(AppComponents.accountManager().getAccount());
            AppComponents.accountManager().observeActiveUserChanges().subscribe(new Consumer<AppAccountChangedEvent>() {
                @Override
                public void accept(AppAccountChangedEvent appAccountChangedEvent) throws Exception {
                    // The old account is read before it is replaced so its preference listener can
                    // be unregistered; otherwise changes to the previous user's preferences would
                    // keep triggering syncs.
                    final BaseAccount account = AccountChangeListener.this.account;
                    if (account != null) {
                        account.getInfo().unregisterPreferenceListener(AccountChangeListener.this);
                    }
                    updateAccount(appAccountChangedEvent.getCurrentAccount());
                    // After a switch, the new account's email is written at once rather than on
                    // its next preference change.
                    syncWatchedKeys(watchedKeys);
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }

        private synchronized void updateAccount(@NonNull BaseAccount account) {
            // An invalid account is stored as null, so it gets no listener and every sync returns
            // early until a valid account arrives.
            this.account = !account.isValid() ? null : account;
            if (this.account != null) {
                this.account.getInfo().registerPreferenceListener(this);
            }
        }

        protected void syncWatchedKeys(final List<String> keys) {
            // Nothing happens for a null or empty key list, or when there is no valid account.
            if (keys == null || keys.isEmpty() || account == null) {
                return;
            }
 
            final EmailPrefs emailPrefs = getEmailPrefs();
            // A fresh editor per sync takes one SharedPreferences.Editor, so the puts for all keys
            // are committed together.
            final EmailPrefs.EmailPrefsEditor editor = emailPrefs.new EmailPrefsEditor();

            for (String key : keys) {
                switch (key) {
                    case "email":
                        String email = account.getInfo().getEmail();
                        // An empty or null email never overwrites the stored one, so the last
                        // known address survives a switch to an account without an email.
                        if (!TextUtils.isEmpty(email)) {
                            editor.putEmail(email);
                        }
                        break;
                }
            }

            // Writes only when some put changed a value; if the stored email already equals the
            // account's email, the editor stays clean and nothing is applied.
            editor.apply();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only a change to a watched key triggers a sync, and then only for that one key.
            for (int i = 0; i < watchedKeys.size(); i++) {
                if (watchedKeys.get(i).equals(key)) {
                    syncWatchedKeys(Collections.singletonList(key));
                }
            }
        }
    }

    public final class EmailPrefs {

        EmailPrefs() {
        }

        public class EmailPrefsEditor {

            /**
             * Obtained once at construction; every put goes to it, and its apply commits
             * asynchronously.
             */
            private final SharedPreferences.Editor editor;
            /**
             * Set only when a put actually changes a value, and it gates apply.
             */
            private boolean dirty;

            @SuppressLint("CommitPrefEdits")
            protected EmailPrefsEditor() {
                this.editor = getPrefs().edit();
            }

            public void apply() {
                if (dirty) {
                    editor.apply();
                }
            }

            public EmailPrefsEditor putEmail(String email) {
                // Compares against the value currently in the file, so an unchanged email neither
                // stages a write nor marks the editor dirty; TextUtils.equals treats two nulls as
                // equal.
                if (!TextUtils.equals(email, getPrefs().getString("LAST_USER_EMAIL", null))) {
                    editor.putString("LAST_USER_EMAIL", email);
                    dirty = true;
                }
                return this;
            }
        }

        public String getLastUserEmail() {
            // Null until an email has been synced.
            return getPrefs().getString("LAST_USER_EMAIL", null);
        }
    }

    private static final class InstanceHolder {

        /**
         * The holder defers creation until getInstance first touches it, and class initialization
         * runs once, so there is a single instance.
         */
        @SuppressLint("StaticFieldLeak")
        protected static final AutoBackupManager INSTANCE = new AutoBackupManager();

    }
}
