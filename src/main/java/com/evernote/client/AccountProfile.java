package com.evernote.client;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.evernote.client.tracker.Tracker;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Writes the user's profile (display name, photo) to the service for one account. The calls go
 * over the network: run them off the main thread; service errors are thrown to the caller.
 */
public final class AccountProfile {

    private final BaseAccount account;

    AccountProfile(@NonNull BaseAccount account) {
        this.account = account;
    }

    /**
     * Stores the user's display name on the service and in the account; extras (e.g. where the
     * name was changed) go with the analytics event.
     */
    public void updateUsername(String name, Map<String, String> extras) throws Exception {
        EvernoteService.getSessionForAccount(account).setUserFullName(name);
        account.getInfo().setProfileName(name, true);
        Tracker.trackEventWithMap("account", "update_full_name", extras != null ? extras.get("source") : null, null, extras);
    }

    /** Uploads the photo (as JPEG) as the user's profile photo. */
    public void updatePhoto(@NonNull Bitmap photo) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        EvernoteService.getSessionForAccount(account).setUserProfilePhoto(out.toByteArray());
    }
}
