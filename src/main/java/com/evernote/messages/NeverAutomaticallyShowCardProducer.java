/*
 * Card producer that turns down every card it is asked about: wantToShow returns false, the
 * status, shown and dismissed callbacks do nothing, and the card, action, icon, title and body
 * methods return null or 0.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.BaseAccount;
import com.evernote.messages.Card.CardAction;

public class NeverAutomaticallyShowCardProducer implements MessageCardProducer {

    @Override
    public boolean wantToShow(Context context, BaseAccount account, MessageTypes.CardType cardType) {
        return false;
    }

    @Override
    public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardIdentifier, Context context) {

    }

    @Override
    public void shown(Context context, BaseAccount account, MessageTypes.CardType cardType) {

    }

    @Override
    public void dismissed(Context context, BaseAccount account, MessageTypes.CardType cardType, boolean userDismissed) {
    }

    @Override
    public Card getCustomCard(Activity activity, BaseAccount account, MessageTypes.CardType cardType) throws
            Exception {
        return null;
    }

    @Override
    public CardAction getCardActions(Activity activity, BaseAccount account, MessageTypes.CardType cardType) {
        return null;
    }

    @Override
    public int getIcon(Context context, BaseAccount account, MessageTypes.CardType cardType) {
        return 0;
    }

    @Override
    public String getTitle(Context context, BaseAccount account, MessageTypes.CardType cardType) {
        return null;
    }

    @Override
    public String getBody(Context context, BaseAccount account, MessageTypes.CardType cardType) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, BaseAccount account, MessageTypes.CardType cardType) {
        return null;
    }
}
