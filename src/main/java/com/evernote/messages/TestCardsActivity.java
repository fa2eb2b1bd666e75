/*
 * Shows every card type that MessageTypes.CardType.getShowableCards returns for the current
 * account, as a stack of non-dismissible cards inside the scroll_view container. The work runs in
 * two passes. First a MessageCardView is constructed for each type. Then each card creates its
 * view and is appended to a vertical LinearLayout with side and top margins. A failure in either
 * pass is logged, and only that card is skipped. Activity results go to NoteComposerUtils before
 * the base class handles them.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.a_2;
import androidx.core.content.ContextCompat;

import com.evernote.AppPreferences;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NoteComposerUtils;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.evertask.R;

import java.util.ArrayList;

import logging.Logger2;
import app.broadcast.ContextResourcesKt;

public class TestCardsActivity extends EvernoteActivity
{
    protected static final Logger2 LOGGER2 = Logger2.getLogger(TestCardsActivity.class);

    private ViewGroup cardContainer;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        LOGGER2.debug(a_2.concat("onActivityResult - requestCode = ", requestCode, "; resultCode = ", resultCode), null);
        NoteComposerUtils.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_cards);

        cardContainer = findViewById(R.id.scroll_view);

        if (AppPreferences.useDarkTheme.value())
        {
            cardContainer.setBackgroundColor(ContextCompat.getColor(this,
                    ContextResourcesKt.resolveResourceId(this, R.attr.bgPrimary)));
        }
        else
        {
            cardContainer.setBackgroundResource(R.drawable.card_grey_divider);
        }

        final BaseAccount account = getAccount();
        final ArrayList<MessageCardView> localMessageCards = new ArrayList<>();
        for (final MessageTypes.CardType cardType : MessageTypes.CardType.getShowableCards(account))
        {
            try
            {
                // A card type whose constructor throws is logged and left out, so one bad card
                // does not stop the rest from loading.
                localMessageCards.add(new MessageCardView(this, account, cardType));
            }
            catch (final Exception e)
            {
                MessageManager.LOGGER.error("Couldn't create message card for " + cardType.name(), e);
            }
        }

        final LinearLayout scrollContainer = new LinearLayout(this);
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        // -1 for both width and height is MATCH_PARENT, so the column fills the scroll container.
        cardContainer.addView(scrollContainer, -1, -1);

        final int topThinMargin = (int) getResources().getDimension(R.dimen.message_card_margin_top);
        final int sideMargin = (int) getResources().getDimension(R.dimen.message_card_margin_sides);

        for (final MessageCardView messageCardView : localMessageCards)
        {
            // Dismissal is turned off so every card stays on screen.
            messageCardView.setDismissible(false);
            try
            {
                final View cardView = messageCardView.createView(this, getAccount().getInfo(), scrollContainer);

                // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT. This addView overload
                // gives the child LinearLayout.LayoutParams, which is why the cast on the next
                // line holds.
                scrollContainer.addView(cardView, -1, -2);
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                // Margins can only be set after addView has attached the params. The bottom margin
                // is 0, so each card's top margin alone spaces the cards apart.
                params.setMargins(sideMargin, topThinMargin, sideMargin, 0);
            }
            catch (final Exception e)
            {
                LOGGER2.error("Couldn't build card: " + messageCardView.card.name(), null);
            }
        }
    }

}
