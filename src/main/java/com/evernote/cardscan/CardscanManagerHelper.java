/*
 * Builds a CardScanNoteBuilder for an account and starts BackgroundRunner work for it after social
 * sign-in or an app login. Each builder gets a preferences file named after the user id. It also
 * gets a CardscanMarker that fetches the account's card-scanning end date from the service and
 * caches it for 20 seconds. searchSocial and the login receiver both create a new builder through
 * create before starting a BackgroundRunner with it.
 */
package com.evernote.cardscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.util.AppComponents;
import errors.ErrorCode;
import errors.ServiceException;
import logging.Logger2;
import app.linkedin.LinkedInErrorInfo;

public final class CardscanManagerHelper {
    protected static final Logger2 LOG = new Logger2(CardscanManagerHelper.class.getSimpleName(), null);

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private CardscanManagerHelper() {
        throw new UnsupportedOperationException();
    }

    public static CardScanNoteBuilder create(@NonNull Context context, final BaseAccount account) {
        // For user id 42 the file is "42_cardscan_lib.pref"; mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences(account.getUserId() + "_cardscan_lib.pref", 0);
        return new CardScanNoteBuilder(context, account.getInfo().getCardscanUrl(), account.getInfo().getAuthToken(), prefs, new CardscanMarker() {
            // lastCheckTime starts at 0, so the first call always fetches. endDate starts at 0 and
            // keeps its last good value when a fetch fails.
            private long lastCheckTime;
            private long endDate;

            @Override
            public BaseAccount getAccount() {
                return account;
            }

            @Override
            public synchronized long getEndDate() {
                long currentTimeMillis = System.currentTimeMillis();
                // The end date is re-fetched from the service at most every 20 seconds
                if (currentTimeMillis - this.lastCheckTime < 20000L) {
                    return this.endDate;
                } else {
                    // The check time is stamped before the fetch, so a failed fetch or an invalid
                    // account also waits 20 seconds before the next try. During that wait the
                    // previous endDate is returned, not 0.
                    this.lastCheckTime = currentTimeMillis;
                    if (!account.isValid()) {
                        LOG.error("account not logged in", (Throwable)null);
                        return 0L;
                    } else {
                        try {
                            this.endDate = EvernoteService.getSessionForAccount(account).getUserCardScanningEndDate();
                        }
                        catch (ServiceException e) {
                            // Reaching the quota is logged as a warning only, and the cached end
                            // date is returned unchanged.
                            if (e.getErrorCode() == ErrorCode.QUOTA_REACHED) {
                                CardscanManagerHelper.LOG.warn("Free business card scanning disabled", (Throwable)null);
                            } else {
                                CardscanManagerHelper.LOG.error("Couldn't fetch card scanning end date", ((Throwable)e));
                            }
                        } catch (Throwable t) {
                            CardscanManagerHelper.LOG.error("Couldn't fetch card scanning end date", t);
                        }

                        return this.endDate;
                    }
                }
            }
        });
    }

    /**
     * For an invalid account it only logs, and the callback is never called. Otherwise it
     * authenticates the profile URL and, when the result arrives, starts a BackgroundRunner before
     * passing the result on, whether or not authentication succeeded.
     */
    public static void searchSocial(@NonNull Context c, @NonNull BaseAccount account, String profileUrl, SocialSearchManager.AuthCallback callback) {
        if (!account.isValid()) {
            LOG.error("Account not logged in", (Throwable)null);
        } else {
            final CardScanNoteBuilder builder = create(c, account);
            final SocialSearchManager.AuthCallback finalCallback = callback;
            builder.getSocialSearchManager().authenticateAsync(profileUrl, new SocialSearchManager.AuthCallback() {
                @Override
                public void onAuthResult(boolean success, LinkedInErrorInfo result) {
                    (new BackgroundRunner(builder)).start();
                    finalCallback.onAuthResult(success, result);
                }
            });
        }
    }

    public static final class CardscanManagerHelperReceiver extends BroadcastReceiver {
        public CardscanManagerHelperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only login-result broadcasts are handled. Missing extras default to 0, and a status
            // of 0 is ignored.
            if ("com.obnevio.action.LOGIN_RESULT".equals(action)) {
                int status = intent.getIntExtra("status", 0);
                int userId = intent.getIntExtra("userid", 0);
                BaseAccount account = AppComponents.accountManager().getAccountByUserId(userId);
                // Work starts only for status 1 and an account that is known and logged in.
                if (status == 1 && account != null && account.isLoggedIn()) {
                    CardScanNoteBuilder builder = CardscanManagerHelper.create(context, account);
                    (new BackgroundRunner(builder)).start();
                }
            }

        }
    }
}
