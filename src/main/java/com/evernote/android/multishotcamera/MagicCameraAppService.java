/*
 * Abstract bound service whose binder forwards each remote call to an abstract method, so a
 * subclass supplies settings, account state, lock handling and tracking by overriding them.
 * Enum-like values cross the binder as ints: the result type goes out as its ordinal and the
 * service level as its getValue() number. An incoming result-type int is turned back into a
 * ResultType with fromId. One anonymous stub is created per service object and returned for every
 * bind.
 */
package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import app.auth.ServiceLevel;

/**
 * Implement commonly needed actions and data
 */
public abstract class MagicCameraAppService extends Service {
    private final IMagicCameraAppService.Stub mBinder = new IMagicCameraAppService.Stub() {

        @Override
        public long getMaxNoteSize() {
            return MagicCameraAppService.this.getMaxNoteSize();
        }

        @Override
        public int getPreferredResultTypeValue() {
            // Encodes the type as its ordinal, while setPreferredResultType decodes an int with
            // ResultType.fromId, so changing the order of ResultType constants changes the values
            // sent.
            return MagicCameraAppService.this.getPreferredResultType().ordinal();
        }

        @Override
        public int getServiceLevelValue() throws RemoteException {
            // The service level crosses as its getValue() number, not its ordinal.
            return MagicCameraAppService.this.getServiceLevel().getValue();
        }

        @Override
        public Bundle getSmartTagNames() throws RemoteException {
            return MagicCameraAppService.this.getSmartTagNames();
        }

        @Override
        public boolean hideLinkedIn() {
            return MagicCameraAppService.this.hideLinkedIn();
        }

        @Override
        public boolean isAutoCaptureEnabled() {
            return MagicCameraAppService.this.isAutoCaptureEnabled();
        }

        @Override
        public boolean isLinkedInSignedIn() throws RemoteException {
            return MagicCameraAppService.this.isLinkedInSignedIn();
        }

        @Override
        public boolean isLinkedInTrialActive() throws RemoteException {
            return MagicCameraAppService.this.isLinkedInTrialActive();
        }

        @Override
        public boolean isPdfCreationAllowed() {
            return MagicCameraAppService.this.isPdfCreationAllowed();
        }

        @Override
        public boolean isSaveToGalleryEnabled() throws RemoteException {
            return MagicCameraAppService.this.isSaveToGalleryEnabled();
        }

        // Start and stop arrive as separate calls naming the lens; they are passed on as given,
        // with no pairing checked here.
        @Override
        public void pinLockOnStart(String lensName) throws RemoteException {
            MagicCameraAppService.this.pinLockOnStart(lensName);
        }

        @Override
        public void pinLockOnStop(String lensName) throws RemoteException {
            MagicCameraAppService.this.pinLockOnStop(lensName);
        }

        @Override
        public void setPreferredResultType(int preferredResultType) {
            MagicCameraAppService.this.setPreferredResultType(ResultType.fromId(preferredResultType));
        }

        @Override
        public boolean showIncentive() {
            return MagicCameraAppService.this.showIncentive();
        }

        @Override
        public void trackDataWarehouseEvent(String lensName, String event, String eventMetadata) {
            MagicCameraAppService.this.trackDataWarehouseEvent(lensName, event, eventMetadata);
        }

        @Override
        public void trackEvent(String category, String action, String label, long value) {
            MagicCameraAppService.this.trackEvent(category, action, label, value);
        }

        @Override
        public void trackPageView(String lensName) {
            MagicCameraAppService.this.trackPageView(lensName);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Must not return null, since the binder calls ordinal() on the result directly.
     */
    @NonNull
    protected abstract ResultType getPreferredResultType();

    /**
     * Receives whatever ResultType.fromId yields for the int sent by the client.
     */
    protected abstract void setPreferredResultType(@NonNull ResultType type);

    protected abstract void pinLockOnStart(String lockForLensName);
    protected abstract void pinLockOnStop(String lockForLensName);

    /**
     * Must not return null, since the binder calls getValue() on the result.
     */
    protected abstract ServiceLevel getServiceLevel();

    protected abstract long getMaxNoteSize();

    protected abstract boolean isPdfCreationAllowed();

    protected abstract boolean isLinkedInTrialActive();

    protected abstract boolean isLinkedInSignedIn();

    protected abstract boolean hideLinkedIn();

    protected abstract boolean isSaveToGalleryEnabled();

    /**
     * Tracking hooks; the binder passes its arguments through unchanged.
     */
    protected abstract void trackPageView(String name);
    protected abstract void trackEvent(String category, String action, String label, long value);
    protected abstract void trackDataWarehouseEvent(String lensName, String event, String eventMetadata);

    protected abstract Bundle getSmartTagNames();

    protected abstract boolean isAutoCaptureEnabled();

    protected abstract boolean showIncentive();
}
