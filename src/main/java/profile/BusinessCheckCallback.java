package profile;

import com.evernote.messaging.recipient.RecipientItem;

/**
 * Told whether a recipient belongs to the user's business (the answer of a business membership
 * check for that recipient).
 */
public interface BusinessCheckCallback {
    void onChecked(RecipientItem item, boolean isInBusiness);
}
