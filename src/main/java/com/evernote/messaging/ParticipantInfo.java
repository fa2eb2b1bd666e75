/*
 * Holds one participant of a message thread for the current account and turns it into a
 * ThreadRecipient for recipient lists. The display name is resolved on demand through the
 * account's contact name lookup and then kept in the object.
 */
package com.evernote.messaging;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import app.auth.Contact2;
import app.auth.ContactType;

public class ParticipantInfo {
    public int userId;
    public String contactId;
    public int typeValue;
    public boolean isMuted;
    /** identities.identity_id of the participant. */
    public long identityId;
    public boolean isFavorite;
    public String name;
    public long timestamp;
    public String displayName;
    /**
     * For a business account: the participant is not in the user's business (identities.same_business
     * is 0), so business content shared in the thread is not open to them.
     */
    public boolean restricted;
    public final BaseAccount account;

    public ParticipantInfo(@NonNull BaseAccount account) {
        this.account = account;
    }
    
    /**
     * Only an empty displayName triggers a lookup, built from contactId and the ContactType found
     * for typeValue. The answer is stored, so later calls return it without asking again. The
     * lookup uses the account argument, not the field.
     */
    public String getDisplayName(BaseAccount account) {
        if (TextUtils.isEmpty(displayName)) {
            ContactNameUtil.SearchQuery userInfo2 = new ContactNameUtil.SearchQuery();
            userInfo2.userId = contactId;
            userInfo2.contactType = ContactType.findByValue(typeValue);
            this.displayName = account.getContactNameUtil().resolveName(userInfo2);
        }

        return displayName;
    }

    public ThreadRecipient toRecipientEntry() {
        Contact2 contact = new Contact2();
        contact.setType(ContactType.findByValue(typeValue));
        contact.setId(contactId);
        contact.setPhotoUrl(displayName);

        ThreadRecipient user = new ThreadRecipient(contact);
        // A userId of 0 or below is not copied and an empty name is not set, so those fields keep
        // their defaults. isFavorite is carried over as isFromContact.
        if (userId > 0) {
            user.userId = userId;
        }
        if (!TextUtils.isEmpty(name)) {
            contact.setName(name);
        }
        user.isFromContact = isFavorite;
        user.lastActivity = timestamp;
        user.identityId = identityId;
        return user;
    }
}
