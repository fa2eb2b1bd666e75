package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;

/**
 * A message card that can make its own view; MessageCardView is the standard one.
 */
public interface Card {

    View createView(Context context, AppAccountInfo account, ViewGroup parent);

    /** The buttons of a card: how many, their text, and what a tap does (true: dismiss the card). */
    interface CardAction {
        int size();

        String getActionText(int index);

        boolean performAction(int index);
    }
}
