/*
 * Copies the @State fields of a LandingActivity into a Bundle on save and back out on restore,
 * each under its own field name, through one shared InjectionHelper.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class LandingActivity$$StateSaver<T extends LandingActivity> extends Injector.Object<T> {

    /**
     * No Bundler is added to this map in this class, so every field below goes through the
     * helper's typed get and put calls.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.LandingActivity$$StateSaver", BUNDLERS);

    @Override
    public void restore(T receiver, Bundle data) {
        // Keys must match the ones written in save exactly. mInviteInfo is cast back to
        // MessageInviteInfo because it is stored as a Parcelable.
        receiver.mAutofilledEmail = HELPER.getBoolean(data, "mAutofilledEmail");
        receiver.mHadSSOFailure = HELPER.getBoolean(data, "mHadSSOFailure");
        receiver.mHadPreviousRegistrationFailure = HELPER.getBoolean(data, "mHadPreviousRegistrationFailure");
        receiver.mTriedSmartLock = HELPER.getBoolean(data, "mTriedSmartLock");
        receiver.mInviteInfo = (MessageInviteInfo) HELPER.getParcelable(data, "mInviteInfo");
        receiver.mGoogleIdResult = HELPER.getString(data, "mGoogleIdResult");
        receiver.mUsedAccountEmails = HELPER.getString(data, "mUsedAccountEmails");
    }

    @Override
    public void save(T target, Bundle data) {
        HELPER.putBoolean(data, "mAutofilledEmail", target.mAutofilledEmail);
        HELPER.putBoolean(data, "mHadSSOFailure", target.mHadSSOFailure);
        HELPER.putBoolean(data, "mHadPreviousRegistrationFailure", target.mHadPreviousRegistrationFailure);
        HELPER.putBoolean(data, "mTriedSmartLock", target.mTriedSmartLock);
        HELPER.putParcelable(data, "mInviteInfo", target.mInviteInfo);
        HELPER.putString(data, "mGoogleIdResult", target.mGoogleIdResult);
        HELPER.putString(data, "mUsedAccountEmails", target.mUsedAccountEmails);
    }
}
