package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.BaseAccount;

/**
 * Producer of a card type shown as a stack of cards (StackMessageCard): makes the stack and fills
 * in what its items leave open.
 */
public interface CardStackFactory {

    CardStack getCardStack(Activity activity, BaseAccount account, MessageTypes.CardType cardType);

    boolean allowMovingToPreviousCards();

    int getIcon(Context context, BaseAccount account, CardStack.CardStackItem stackItem);

    String getTitle(Context context, BaseAccount account, CardStack.CardStackItem stackItem);

    String getBody(Context context, BaseAccount account, CardStack.CardStackItem stackItem);

    String getHighlightableBodyText(Context context, BaseAccount account, CardStack.CardStackItem stackItem);
}
