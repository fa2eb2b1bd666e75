/*
 * Contract implemented for a card type so the message system can decide whether its card should
 * appear, refresh its status, react when it is shown or dismissed, and supply its title, body,
 * icon, highlighted text and actions, or a fully custom card.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.BaseAccount;

public interface MessageCardProducer {

    public boolean wantToShow(Context context, BaseAccount account, MessageTypes.CardType cardType);

    public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier id, Context context);

    /**
     * wantsReset is passed through to the implementation unchanged; its meaning is set by each
     * producer.
     */
    public void dismissed(Context context, BaseAccount account, MessageTypes.CardType cardType, boolean wantsReset);

    public void shown(Context context, BaseAccount account, MessageTypes.CardType cardType);

    public String getTitle(Context context, BaseAccount account, MessageTypes.CardType cardType);

    public String getBody(Context context, BaseAccount account, MessageTypes.CardType cardType);

    public int getIcon(Context context, BaseAccount account, MessageTypes.CardType cardType);

    public String getHighlightableBodyText(Context context, BaseAccount account, MessageTypes.CardType cardType);

    public Card.CardAction getCardActions(Activity activity, BaseAccount account, MessageTypes.CardType cardType);

    /**
     * May throw; callers must handle a failure to build the custom card.
     */
    public Card getCustomCard(Activity activity, BaseAccount account, MessageTypes.CardType cardType) throws Exception;
}
