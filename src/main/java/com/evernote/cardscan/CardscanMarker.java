package com.evernote.cardscan;

import com.evernote.client.BaseAccount;

/**
 * The account side of a card-scan builder (CardscanManagerHelper creates it): the account the
 * scans are made for and the end date of its free unlimited card scanning.
 */
public interface CardscanMarker {

    /** The account the builder scans for. */
    BaseAccount getAccount();

    /** End of the account's free unlimited card scanning, in ms (0 = none). */
    long getEndDate();
}
