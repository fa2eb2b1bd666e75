package app.callback;

import com.evernote.messaging.recipient.RecipientItem;

/**
 * Receives a user's profile as a recipient, and whether the user is in the same business.
 */
public interface ProfileCallback {
    void onProfileFetched(RecipientItem recipient, boolean sameBusiness);
}
