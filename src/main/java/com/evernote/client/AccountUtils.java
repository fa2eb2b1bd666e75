/*
 * Static helpers for the app's accounts: closing every account database, carrying the account
 * extra from one Intent to another, finding an account's business or personal counterpart,
 * ordering and naming accounts, and checking password input. The account lookups all read the list
 * from AppComponents.accountManager(). The synchronized methods share the class lock, so closing
 * databases and the counterpart lookups never run at the same time.
 */
package com.evernote.client;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import services.ServiceLocator;
import logging.Logger2;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class AccountUtils {
    protected static final Logger2 LOG = new Logger2(AccountUtils.class.getSimpleName(), null);

    /**
     * Throws even when reached by reflection, so the class stays a pure static holder.
     */
    private AccountUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Closes all databases
     */
    public static synchronized void closeAllDatabases() {
        // Each database is closed in its own try, so one failing close is logged and the loop
        // still closes the rest.
        for (BaseAccount account : AppComponents.accountManager().getAllAccounts()) {
            try {
                account.getDatabase().close();
            } catch (Exception e) {
                LOG.error("Error while closing all DBs", e);
            }
        }
    }

    public static void switchAccountForIntent(@Nullable Intent sourceIntent, @Nullable Intent targetIntent) {
        // Reads the account named by the source intent and writes it as the account extra of the
        // target intent.
        AppComponents.accountManager().addAccountExtraToIntent(targetIntent, AppComponents.accountManager().getAccountFromIntent(sourceIntent));
    }

    /** Puts the account of the source intent into the target intent (same as switchAccountForIntent). */
    public static void copyAccountExtras(@Nullable Intent sourceIntent, @Nullable Intent targetIntent) {
        switchAccountForIntent(sourceIntent, targetIntent);
    }

    /** Gives the target intent the source intent's account when the target names none. */
    public static void inheritIfNecessary(@Nullable Intent sourceIntent, @Nullable Intent targetIntent) {
        // Leaves a target that already names an account untouched; a null target is skipped here
        // rather than passed on.
        if (targetIntent != null && AppComponents.accountManager().getAccountFromIntent(targetIntent) == null) {
            switchAccountForIntent(sourceIntent, targetIntent);
        }
    }

    @Nullable
    public static synchronized BaseAccount getBusinessAccount() {
        Iterable<BaseAccount> accounts = AppComponents.accountManager().getAccounts(false);
        // Returns the first premium-or-business account in the order the manager yields them, or
        // null when none matches.
        for (BaseAccount account : accounts) {
            if (account.isPremiumOrBusiness()) {
                return account;
            }
        }
        return null;
    }

    /**
     * Gets the business account matching `acct` with the same user id
     * If `acct` is a business account, just return it
     * @return Business account matching user id of `acct` or `acct` if `acct` is a business account
     */
    @Nullable
    public static synchronized BaseAccount findBusinessCounterpart(@Nullable BaseAccount acct) {
        // An already premium-or-business account is its own counterpart, and null maps to null.
        if (acct == null || acct.isPremiumOrBusiness()) {
            return acct;
        }
        // A user who is not a business user has no business counterpart, so the result is null
        // rather than the input.
        if (!acct.getInfo().isBusinessUser()) {
            return null;
        }
        Iterable<BaseAccount> accounts = AppComponents.accountManager().getAccounts(false);
        for (BaseAccount account : accounts) {
            // Matches on user id, so an account is paired with the premium-or-business account of
            // the same user.
            if (account.getUserId() == acct.getUserId() && account.isPremiumOrBusiness()) {
                return account;
            }
        }
        // When the user is a business user but no matching account is loaded, the input account
        // itself is returned, not null.
        return acct;
    }

    @Nullable
    public static synchronized BaseAccount findPersonalCounterpart(@Nullable BaseAccount acct) {
        // Same three-step search as findBusinessCounterpart, keyed on isNotInvalidated() instead
        // of isPremiumOrBusiness().
        if (acct == null || acct.isNotInvalidated()) {
            return acct;
        }
        if (!acct.getInfo().isBusinessUser()) {
            return null;
        }
        Iterable<BaseAccount> accounts = AppComponents.accountManager().getAccounts(false);
        for (BaseAccount account : accounts) {
            if (account.getUserId() == acct.getUserId() && account.isNotInvalidated()) {
                return account;
            }
        }
        return acct;
    }

    /**
     * A null account yields 0.
     */
    public static int getEffectiveUserId(BaseAccount acct) {
        if (acct == null) {
            return 0;
        }
        // A not-invalidated business user gets the negated id, e.g. user id 42 gives -42, while
        // every other account gets its id unchanged.
        if (acct.isNotInvalidated() && acct.getInfo().isBusinessUser()) {
            return -acct.getUserId();
        }
        return acct.getUserId();
    }

    /**
     * Expects a non-null account; null is dereferenced at once.
     */
    public static boolean isRecentlyActive(BaseAccount acct) {
        // True when the last login is less than 7 days (604,800,000 ms) before now.
        return System.currentTimeMillis() - acct.getInfo().getLoginDate() < TimeUnit.DAYS.toMillis(7);
    }

    @NonNull
    public static List<AppAccountInfo> getUsers(@Nullable Iterable<? extends BaseAccount> accounts) {
        // Never returns null: a null iterable yields an empty list, and otherwise there is one
        // info entry per account, in iteration order.
        List<AppAccountInfo> users = new ArrayList<>();
        if (accounts == null) {
            return users;
        }
        for (BaseAccount account : accounts) {
            users.add(account.getInfo());
        }
        return users;
    }

    /**
     * Orders accounts by user id, ascending. For the same user id the non-premium account sorts
     * first, e.g. ids 5 and 5 with a not premium-or-business gives -1.
     */
    public static final Comparator<BaseAccount> ACCOUNT_ORDER = new Comparator<BaseAccount>() {

        @Override
        public int compare(BaseAccount a, BaseAccount b) {
            if (a.equals(b)) {
                return 0;
            }
            final int result;
            int aUserId = a.getUserId();
            int bUserId = b.getUserId();
            if (aUserId == bUserId) {
                result = !a.isPremiumOrBusiness() ? -1 : 1;
            } else if (aUserId < bUserId) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        }
    };

    /**
     * Premium or business accounts show the business name, and all others show the display
     * username.
     */
    public static final Function<BaseAccount, String> DISPLAY_NAME_FUNCTION = new Function<BaseAccount, String>() {

        @Override
        public String apply(BaseAccount acct) throws Exception {
            final boolean businessOrPremium = acct.isPremiumOrBusiness();
            AppAccountInfo info = acct.getInfo();
            return businessOrPremium ? info.getBusinessName() : info.getDisplayUsername();
        }
    };


    /**
     * Local part of allowed symbols in dot-separated runs, then @, then dot-separated domain
     * labels ending in a label of at least two letters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})");

    /**
     * Returns null when the password is acceptable, otherwise a user-facing error message. Input
     * is trimmed first, so surrounding spaces neither count toward length nor fail the character
     * check.
     */
    public static String getPasswordError(Activity activity, String passwordInput, boolean required) {
        String wrongPasswordMessage = activity.getString(R.string.invalid_password) + ' ' + activity.getString(R.string.please_try_again);
        if (passwordInput == null) {
            return wrongPasswordMessage;
        }
        final String trimmedPassword = passwordInput.trim();
        // Plural formatter used to fill the "N" placeholder in the too-short and too-long
        // messages.
        final PluralFormatter formatter = ServiceLocator.INSTANCE.get(activity, PluralFormatterProvider.class).getFormatter();
        // A required password that is empty or under 6 characters gets the too-short message with
        // N set to 6. An optional one skips this and is handled below.
        if (required && (TextUtils.isEmpty(trimmedPassword) || trimmedPassword.length() < 6)) {
            return formatter.format(R.string.plural_password_too_short, "N", Integer.toString(6));
        } else if (trimmedPassword.length() > 64) {
            return formatter.format(R.string.plural_password_too_long, "N", Integer.toString(64));
        } else if (!java.util.regex.Pattern.matches("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$", trimmedPassword)) {
            // An optional password fails the pattern when empty or short. Those cases are allowed
            // here, e.g. "" with required false returns null.
            if (!required && (TextUtils.isEmpty(trimmedPassword) || trimmedPassword.length() < 6)) {
                return null;
            }

            return wrongPasswordMessage;
        }
        return null;
    }
}
