/*
 * Supplies the account data, settings and tracking hooks that the MagicCameraAppService base needs
 * for multi-shot capture. The account starts as the active or default one, and onBind replaces it
 * with the account named in the binding intent. Most getters read that account, app preferences or
 * feature flags. onBind also raises a bound-client count, injects the split-test config and starts
 * loading smart-tag info, and onUnbind lowers the count.
 */
package com.evernote.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.tests.GtmTestConfig;
import com.evernote.client.gtm.tests.GtmTestsComponent;
import com.evernote.client.gtm.tests.LinkedInTestGroup;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;

public class MultiShotCameraService extends MagicCameraAppService {
    private PinLockHandler pinLockHandler = new PinLockHandler();
    /**
     * The field initializer picks the active or default account; onBind replaces it, so getters
     * called after binding use the intent's account.
     */
    private BaseAccount account = AppComponents.accountManager().getActiveAccountOrDefault();
    /**
     * Injected by the split-test component in onBind; hideLinkedIn dereferences it.
     */
    GtmTestConfig gtmTestConfig;
    protected static final logging.Logger2 LOGGER = new logging.Logger2("MultiShotCameraService", null);

    @Override
    protected long getMaxNoteSize() {
        long retryTime = this.account.getInfo().getNoteSizeMax();
        // A limit of 0 falls back to 26214400, which is 25 × 1024 × 1024.
        return retryTime == 0 ? 26214400L : retryTime;
    }

    @Override
    @NonNull
    protected ResultType getPreferredResultType() {
        String storedId = AppPreferences.cameraResultType.get();
        // The preference holds, as a string, the number written by setPreferredResultType. A
        // missing value becomes -1 before ResultType.fromId, and a non-numeric one would throw
        // NumberFormatException.
        return ResultType.fromId(storedId == null ? -1 : Integer.parseInt(storedId));
    }

    @Override
    protected app.auth.ServiceLevel getServiceLevel() {
        return this.account.getInfo().getSyncedUser();
    }

    @Override
    protected Bundle getSmartTagNames() {
        Bundle bundle;
        try {
            SmartNotebookSettingsActivity.StickerCache tagInfoNow = SmartNotebookSettingsActivity.StickerCache.getTagInfoNow(this.account);
            // Any failure, even an Error, is reported and logged, and the camera gets an empty
            // Bundle instead; a null cache also yields an empty Bundle.
            bundle = tagInfoNow != null ? tagInfoNow.toBundle() : new Bundle();
        } catch (Throwable t) {
            CrashReporter.reportException(t);
            LOGGER.g("Couldn't load smart tag names", t);
            bundle = new Bundle();
        }
        return bundle;
    }

    @Override
    protected boolean hideLinkedIn() {
        return this.gtmTestConfig.getGroup() == LinkedInTestGroup.B_NO_LINKED_IN;
    }

    @Override
    protected boolean isAutoCaptureEnabled() {
        return true;
    }

    @Override
    protected boolean isLinkedInSignedIn() {
        try {
            // A new CardscanManagerHelper is created per call, and any Throwable is reported and
            // treated as not signed in.
            return CardscanManagerHelper.create(this, this.account).isSocialSearchEnabled();
        } catch (Throwable t) {
            CrashReporter.reportException(t);
            LOGGER.g("Couldn't check if user was signed in to LinkedIn", t);
            return false;
        }
    }

    @Override
    protected boolean isLinkedInTrialActive() {
        try {
            // Same pattern as isLinkedInSignedIn: failures are reported and read as no active
            // trial.
            return CardscanManagerHelper.create(this, this.account).isTrialActive();
        } catch (Throwable t) {
            CrashReporter.reportException(t);
            LOGGER.g("Couldn't check if user isLinkedInTrialActive", t);
            return false;
        }
    }

    @Override
    protected boolean isPdfCreationAllowed() {
        return AppComponents.features().isEnabled(FeatureFlags.Feature.CAMERA_PDF_CREATION);
    }

    @Override
    protected boolean isSaveToGalleryEnabled() {
        // Read from the app-wide preferences, not the account, and false when never set.
        return AppPreferences2.getAppPreferences(Evernote.getAppContext()).getBoolean("SAVE_TO_PHOTO_GALLERY", false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AccountManager accountManager = AppComponents.accountManager();
        BaseAccount accountFromIntent = accountManager.getAccountFromIntent(intent);
        // A binding intent without an account falls back to the active or default account.
        if (accountFromIntent == null) {
            accountFromIntent = accountManager.getActiveAccountOrDefault();
        }
        this.account = accountFromIntent;
        // Paired with j7.CameraClientCount.clientUnbound() in onUnbind.
        j7.CameraClientCount.clientBound();
        // Injects the split-test config before the base class binds.
        services.ServiceLocator.INSTANCE.get(this, GtmTestsComponent.class).inject(this);
        IBinder onBind = super.onBind(intent);
        // onErrorComplete turns errors into completion, so the bare subscribe() never routes them
        // to RxJava's global error handler; the result is discarded.
        SmartNotebookSettingsActivity.StickerCache.observeTagInfo(this.account).onErrorComplete().subscribe();
        return onBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        j7.CameraClientCount.clientUnbound();
        return super.onUnbind(intent);
    }

    @Override
    protected void pinLockOnStart(String name) {
        this.pinLockHandler.onStart(this, name, true);
    }

    @Override
    protected void pinLockOnStop(String name) {
        this.pinLockHandler.onStop(name, true);
        // After the stop is recorded, the pin lock gets the extra grace period for the camera
        // process.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
    }

    @Override
    protected void setPreferredResultType(@NonNull ResultType resultType) {
        // Stores the enum ordinal as a string, which is the number getPreferredResultType later
        // parses.
        AppPreferences.cameraResultType.set(String.valueOf(resultType.ordinal()));
    }

    @Override
    protected void trackDataWarehouseEvent(String category, String action, String label) {
        try {
            // Tracking failures are logged and swallowed so they never propagate into the camera
            // flow; the other two tracking methods do the same.
            Tracker.trackDataWarehouseEvent(category, action, label);
        } catch (Exception e) {
            LOGGER.g("TrackerService:", e);
        }
    }

    @Override
    protected void trackEvent(String category, String action, String label, long value) {
        try {
            Tracker.trackEvent(category, action, label, value);
        } catch (Exception e) {
            LOGGER.g("TrackerService:", e);
        }
    }

    @Override
    protected void trackPageView(String screenName) {
        try {
            Tracker.trackPageView(screenName);
        } catch (Exception e) {
            LOGGER.g("TrackerService:", e);
        }
    }

    @Override
    protected boolean showIncentive() {
        return false;
    }
}
