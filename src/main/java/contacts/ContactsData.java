package contacts;

import com.evernote.cardscan.socialsearch.SocialProfile;

/**
 * What the phone's address book knows about a person (name, company, title, address, photo),
 * in the same shape as the other social search results.
 */
public class ContactsData extends SocialProfile {

    /** The address book's contact id, or -1 when no contact matched. */
    public long contactId = -1;

    public boolean isEmpty() {
        return contactId < 0;
    }
}
