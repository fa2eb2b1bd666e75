package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.messages.StackedCardFlags;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.UserSetupActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import params.AccountQuery;
import logging.Logger2;
import promotion.PromotionClient;
import promotion.PromotionInfo;

@SuppressWarnings("ConstantConditions")
public class UpsellUtil {
    public static final int DEFAULT_VALUE = 0;
    protected static final Logger2 LOG = Logger2.forClass(UpsellUtil.class);

    // 15 minutes
    private static final long CHECK_INTERVAL_MS = 15 * 60 * 1000L;

    static {
        Evernote.checkBuildConfig();
    }

    /**
     * Desktop upsell check. Has to be done on a non-UI thread due to network activity.
     *
     * @param account The account to target
     */
    public static void checkUpsell(@NonNull BaseAccount account) {
        // Makes a network call, so it must not run on the UI thread; every exception is logged and
        // ignored.
        try {
            if (!account.isValid()) {
                LOG.debug("checkUpsell(): account info is null, returning", null);
                return;
            }
            if (!account.getInfo().isDesktopUpsellCheckActive()) {
                return;
            }

            // 3 days since the last check and 7 days since the last launch
            if (TimeUtils.hasElapsed(account.getInfo().getDesktopUpsellResellDate(), 3L * 24 * 60 * 60 * 1000)
                    && com.evernote.AppPreferences.lastLaunchTime.isOlderThan(7L * 24 * 60 * 60 * 1000)) {
                LOG.debug("checkUpsell(): a certain time has elapsed, check if user is using desktop now", null);
                if (isUserUsingDesktop(account)) {
                    // if the user is using desktop then we should not upsell it
                    LOG.debug("checkUpsell(): user is using desktop, setting canUpsellDesktop to false", null);
                    account.getInfo().setDesktopUpsellCheckActive(false);
                }
                // Stores the check time so the next check waits three more days, whatever the
                // result.
                account.getInfo().setDesktopUpsellResellDate(System.currentTimeMillis());
                LOG.debug("checkUpsell(): updated account info's desktop upsell states", null);
            }
        } catch (Exception e) {
            LOG.error("error checking upsell...", e);
        }
    }

    public static PromotionClient createPromotionClient(BaseAccount account) throws TTransportException {
        File cookieDir = null;
        try {
            // If the directory path cannot be resolved, the client is built with a null cookie
            // dir.
            cookieDir = new File(AppComponents.file().getUserDirectoryPath(account.getUserId()));
        } catch (IOException e) {
            // no-op
        }

        AppAccountInfo info = account.getInfo();
        // No per-account label exists; the app's user agent goes along as the other service clients send it.
        return EdamClients.newPromotionClient(info.getServiceUrl(), info.getAuthToken(), null, net.UserAgentInterceptor.getUserAgent(), cookieDir);
    }

    /**
     * Asks the service, off the calling thread, to send the email-address confirmation mail of the
     * account again; a failure is logged and, with showToast, shown as a generic error.
     */
    public static void sendEmailConfirmation(@Nullable Activity activity, @NonNull final BaseAccount account,
                                             final boolean showToast) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    com.evernote.client.EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo())
                            .sendVerificationEmail();
                } catch (Exception e) {
                    LOG.error("sendEmailConfirmation - failed", e);
                    if (showToast) {
                        ToastUtils.showShortMessage(com.obnevio.evertask.R.string.error_message_generic);
                    }
                }
            }
        }).start();
    }

    public static boolean isDesktopUpsellDue() {
        return com.evernote.AppPreferences.docSearchGlobalCoolDownTime.isOlderThan(CHECK_INTERVAL_MS);
    }

    public static boolean isUserUsingDesktop(@NonNull BaseAccount account) throws Exception {
        PromotionClient promotionClient = null;
        try {
            promotionClient = createPromotionClient(account);
            PromotionInfo promotionInfo = promotionClient.getPromotionInfo(account.getInfo().getAuthToken());
            LOG.debug("user promotion info: " + promotionInfo, null);
            // Checks the field values; a field that is unset or set to false does not count as
            // using desktop.
            if ((promotionInfo.isSetUsesEvernoteMac() && promotionInfo.isUsesEvernoteMac())
                    || (promotionInfo.isSetUsesEvernoteWindows() && promotionInfo.isUsesEvernoteWindows())) {
                // the user is using desktop, we should not upsell
                LOG.debug("user uses mac or windows, not upselling...", null);
                return true;
            } else {
                return false;
            }
        } finally {
            // The client is always closed, also when getPromotionInfo throws.
            if (promotionClient != null) {
                EdamClients.closeClient(promotionClient);
            }
        }
    }

    /**
     * Check if we should show the desktop upsell card by looking to see if the user is using
     * desktop (and it's been logged within the last 3 days) and if not, check with server to confirm
     *
     * @param account The account to target
     */
    public static void refreshCanShowDesktopUpsell(@NonNull BaseAccount account) {

        if (!account.isValid()) {
            LOG.warn("refreshCanShowDesktopUpsell - account not logged in; aborting!", null);
            return;
        }

        // Runs a server check when not yet logged in or when three days have passed since the last
        // check.
        boolean shouldPerformServerCheck = !account.getInfo().isLoggedIn() ||
                TimeUtils.hasElapsed(account.getInfo().getDesktopUpsellResellDate(), 3L * 24 * 60 * 60 * 1000);

        if (shouldPerformServerCheck) {

            boolean userUsingDesktop;
            try {
                userUsingDesktop = isUserUsingDesktop(account);
            } catch (Exception e) {
                LOG.error("refreshCanShowDesktopUpsell - exception thrown calling isUserUsingDesktop: ", e);
                // On failure no stored state changes, so the next call tries again.
                return;
            }

            account.getInfo().setDesktopUpsellCheckDone(true);
            account.getInfo().setDesktopUpsellResellDate(System.currentTimeMillis());
            account.getInfo().setDesktopUpsellCheckActive(!userUsingDesktop);
        }
    }

    /**
     * Schedule the follow-up email job
     *
     * @param account The account to target
     */
    public static void scheduleFollowupDesktopLoginEmail(BaseAccount account, String className) {
        LOG.debug("scheduleFollowupDesktopLoginEmail - called; caller = " + className, null);

        // early exit sanity checks
        final JobManager jobManager = JobManager.instance();
        boolean alreadyScheduled = false;
        // At most one pending follow-up job per account, found through the account stored in the
        // job extras.
        for (final JobRequest jobRequest : jobManager.getAllJobRequestsForTag("DesktopEducationCardFollowupJob")) {
            if (account.equals(AppComponents.accountManager().getAccountFromExtras(jobRequest.g()))) {
                alreadyScheduled = true;
                break;
            }
        }

        if (alreadyScheduled) {
            LOG.warn("scheduleFollowupDesktopLoginEmail - an email is already scheduled; aborting", null);
            return;
        } else if (account.getAccountPreferences().followupEmailCount.getValue() >= 3) {
            // user has received enough follow-up emails
            LOG.warn("scheduleFollowupDesktopLoginEmail - too many emails already scheduled; aborting", null);
            return;
        }

        DesktopFollowupJob.scheduleFollowupJob(account);

        account.getAccountPreferences().followupEmailCount.increment(1);
        LOG.debug("scheduleFollowupDesktopLoginEmail - email scheduled to be sent completed", null);
    }

    public static void sendDesktopEmail(@Nullable Activity activity, @Nullable BaseAccount account, boolean skipForcedPassword) {
        if (activity == null) {
            LOG.warn("sendDesktopEmail - activity param is null; aborting", null);
            return;
        }
        if (account == null || !account.isValid()) {
            LOG.warn("sendDesktopEmail - account param is null; aborting", null);
            return;
        }
        // An account that still has a one-click set-password URL has no password yet: unless
        // skipped, the user goes to setup first and no email is sent from here.
        if (!skipForcedPassword && account.getInfo().getOneClickSetPasswordUrl() != null) {
            LOG.debug("sendDesktopEmail(): starting UserSetupActivity because !skipForcedPassword and no one click password URL found", null);
            Intent intent = new Intent(activity, UserSetupActivity.class);
            intent.putExtra("SendDesktopEmail", true);
            activity.startActivity(intent);
            return;
        }

        new UpsellEmailThread(account).start();
    }

    public static void checkDesktopUpsell(@NonNull BaseAccount account) {

        if (!account.isValid()) {
            return;
        }

        boolean canUpsellDesktop = true;
        Context context = Evernote.getAppContext();

        if (!account.getInfo().isDesktopUpsellCheckDone()) {
            LOG.debug("UpsellUtil:upsell check not done", null);

            ConnectivityManager cm = SystemServices.getConnectivityManager(context);
            NetworkInfo netInfo;
            // Null if the device has no Wi-Fi network.
            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo == null || !netInfo.isConnected()) {
                LOG.info("UpsellUtil:wifi is not connected, cannot upsell deskstop client at this time", null);
                return;
            }

            boolean isUsingDesktop;
            try {
                isUsingDesktop = isUserUsingDesktop(account);
            } catch (Exception e) {
                LOG.error("error checking if user is using desktop, will try again later.", e);
                return;
            }

            canUpsellDesktop = !isUsingDesktop;

            account.getInfo().setDesktopUpsellCheckDone(true);
            account.getInfo().setDesktopUpsellResellDate(System.currentTimeMillis());

            LOG.debug("UpsellUtil:setting desktop upsell to: " + (canUpsellDesktop ? "true" : "false"), null);
            account.getInfo().setDesktopUpsellCheckActive(canUpsellDesktop);
        }
    }

    public static final class DesktopFollowupJob extends Job {

        public static void scheduleFollowupJob(@NonNull BaseAccount account) {
            final JobRequest.Builder builder = new JobRequest.Builder("DesktopEducationCardFollowupJob");

            final TimeUnit unit = TimeUnit.HOURS;
            // The job runs between 24 and 30 hours after scheduling.
            builder.y(unit.toMillis(24), unit.toMillis(30));

            // get account so we know who to upsell to
            builder.z(AppComponents.accountManager().createAccountExtras(new AccountQuery(), account));
            builder.build().E();
        }

        @NonNull
        @Override
        protected Result onRunJob(Params params) {
            // Make sure our account is valid
            final BaseAccount account = AppComponents.accountManager().getAccountFromExtras(params.a());
            if (account == null) {
                LOG.error("no account in job", null);
                return Result.FAILURE;
            }
            // Check to see whether or not we've logged into desktop yet
            try {
                final boolean isUsingDesktop = isUserUsingDesktop(account);
                if (isUsingDesktop) {
                    // user is using desktop already; don't send follow-up
                    LOG.debug("onReceive - isUserUsingDesktop returned true; not sending the followup email", null);
                } else {
                    // The thread is started only with a context, but the event is recorded and
                    // SUCCESS is returned either way.
                    if (getContext() == null) {
                        LOG.warn("sendDesktopEmail - context is null; aborting", null);
                    } else {
                        new UpsellEmailThread(account).start();
                    }
                    StackedCardFlags.recordEvent("triggered_backup_email ");
                    LOG.debug("onReceive - sendDesktopEmail called!", null);
                }
                return Result.SUCCESS;
            } catch (final Exception ex) {
                LOG.error("onReceive - exception thrown: ", ex);
                // FAILURE covers network errors from the desktop check.
                return Result.FAILURE;
            }
        }
    }

    /**
     * Keeps the free trial card in step with the account: shown to a signed-in account that does
     * not pay and may still buy premium, hidden otherwise.
     */
    public static void checkFreeTrialCard(BaseAccount account) {
        boolean enabled = account != null && account.isLoggedIn()
                && !account.getInfo().isPayingUser() && account.getInfo().canPurchasePremium();
        com.evernote.messages.MessageManager.setEnabled(
                com.evernote.messages.MessageTypes.CardType.FREE_TRIAL_CARD, enabled);
    }

    /**
     * Keeps the premium subscription cards in step with the account: "about to expire" while a
     * premium subscription ends soon, "expired" while the last expired level was premium.
     */
    public static void checkPremiumCard(BaseAccount account) {
        com.evernote.messages.MessageManager.setEnabled(
                com.evernote.messages.MessageTypes.CardType.PREMIUM_ABOUT_TO_EXPIRE,
                com.evernote.messages.promo.ChurnReductionProducer.subscriptionAboutToExpire(app.auth.ServiceLevel.PREMIUM));
        com.evernote.messages.MessageManager.setEnabled(
                com.evernote.messages.MessageTypes.CardType.PREMIUM_EXPIRED,
                account != null && com.evernote.messages.promo.ChurnReductionProducer.getExpiredSubscriptionLevel(account)
                        == app.auth.ServiceLevel.PREMIUM);
    }

}
