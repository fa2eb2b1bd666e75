package com.evernote.util;

import android.content.Context;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.obnevio.evertask.R;

import java.util.concurrent.TimeUnit;

import app.auth.ServiceLevel;

/** Account plan helpers for quota and upgrade messages. */
public final class BillingUtils {
    private BillingUtils() {
    }

    /**
     * Whole days until the account's monthly upload quota resets (rounded up); 0 when the reset
     * time is unknown or has passed.
     */
    public static int getRemainingDays(BaseAccount account) {
        if (account == null) {
            return 0;
        }
        long end = account.getInfo().getUploadLimitEnd();
        long left = end - System.currentTimeMillis();
        if (end <= 0L || left <= 0L) {
            return 0;
        }
        long day = TimeUnit.DAYS.toMillis(1);
        return (int) ((left + day - 1) / day);
    }

    /** The display name of the account's plan (Basic, Plus, Premium, Business, Pro). */
    public static String getPlanLabel(Context context, AppAccountInfo info) {
        ServiceLevel level = info == null ? null : info.getServiceLevel();
        if (level == null) {
            return context.getString(R.string.basic);
        }
        switch (level) {
            case PLUS:
            case PLUS_MINUS:
                return context.getString(R.string.plus);
            case PREMIUM:
                return context.getString(R.string.premium);
            case BUSINESS:
                return "Business"; // no localized label in the resources
            case PRO:
                return context.getString(R.string.pro);
            case BASIC:
            default:
                return context.getString(R.string.basic);
        }
    }
}
