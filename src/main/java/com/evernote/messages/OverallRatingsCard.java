/*
 * Supplies a rating prompt to the message system as a custom card that holds a star widget, where
 * choosing a rating opens a follow-up screen. Whether the card shows is decided in updateStatus
 * through MessageManager.setShouldShow, while wantToShow, title, body and icon add no condition or
 * text of their own. RatingCard keeps the inflated view so its delayed callbacks can post on it. A
 * 5-star rating leads to RatingAskStoreDialog and any other value to
 * RatingsFullscreenDialogActivity, after which the card is dismissed. Each step is reported to
 * Tracker under the app_rater category.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.messages.Card.CardAction;
import com.evernote.messages.MessageTypes.CardIdentifier;
import com.evernote.messages.MessageTypes.CardType;
import com.evernote.ui.widget.EvernoteRatingWidget;
import com.evernote.util.AppComponents;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * A message card that asks the user for an overall rating of the app.
 */
public class OverallRatingsCard implements MessageCardProducer
{
    protected final static Logger2 LOGGER = Logger2.getLogger(OverallRatingsCard.class);
    private static boolean DEBUG = !Evernote.isReady;

    @Override
    public CardAction getCardActions(Activity parent, BaseAccount account, CardType type)
    {
        // The card offers no action buttons: size() is 0, so the action list is empty, and the
        // other two methods only return fixed values.
        return new CardAction()
        {
            @Override
            public boolean performAction(int index)
            {
                return false;
            }

            @Override
            public String getActionText(int index)
            {
                return Integer.toString(index);
            }

            @Override
            public int size()
            {
                return 0;
            }
        };
    }

    @Override
    public Card getCustomCard(Activity parent, BaseAccount account, CardType type) throws Exception
    {
        // All visible content comes from RatingCard; the card type is kept so the card can later
        // dismiss itself through MessageManager.
        return new RatingCard(parent, type);
    }

    @Override
    public void shown(Context c, BaseAccount account, CardType type)
    {
        // Counts each display of the prompt, with an empty label and no value.
        Tracker.trackEvent("app_rater", "saw_app_rater", "", null);
    }

    @Override
    public void updateStatus(MessageManager manager, BaseAccount account, CardIdentifier id, Context c)
    {
        try {
            // The prompt qualifies when a store rating intent can be built for the app, or when
            // the feature set is enabled and the rater experiment group has been overridden.
            final boolean show = MarketUtils.getRateAppIntent(c, MarketUtils.EvernoteApp.EVERNOTE) != null
                                 || (AppComponents.features().isEnabled()
                                     && GtmExperiment.APP_RATER_TEST.getBaseTest().isGroupOverridden());

            if (show) {
                // Even when it qualifies, the final yes or no comes from AppRaterTest for this
                // account and card.
                MessageManager.setShouldShow(id, AppRaterTest.shouldEnableAppRaterMessage(c, account, id));
            } else {
                LOGGER.warning("AppRaterTest.shouldEnableAppRaterMessage was not called because MarketUtils.getRateAppIntent for EN returned null", null);
                MessageManager.setShouldShow(id, false);
            }
        } catch (Exception e) {
            // On an exception setShouldShow is not called, so the card's show flag keeps whatever
            // value it already had.
            LOGGER.error("wantToShow(): error:", e);
        }
    }

    @Override
    public void dismissed(Context c, BaseAccount account, CardType type, boolean userAction)
    {
        // Nothing to do here.
    }

    @Override
    public String getHighlightableBodyText(Context c, BaseAccount account, CardType type)
    {
        // No text
        return null;
    }

    @Override
    public String getTitle(Context c, BaseAccount account, CardType type)
    {
        // No title
        return null;
    }

    @Override
    public String getBody(Context c, BaseAccount account, CardType type)
    {
        // No body
        return null;
    }

    @Override
    public int getIcon(Context c, BaseAccount account, CardType type)
    {
        // No icon
        return 0;
    }

    @Override
    public boolean wantToShow(Context c, BaseAccount account, CardType type)
    {
        // Always true here; visibility is governed by the flag set in updateStatus.
        return true;
    }

    /**
     * Card view and listener for its own star widget; createView must run before any rating
     * change, since the listener posts its callbacks on ratingView.
     */
    class RatingCard implements Card, EvernoteRatingWidget.RatingChangeListener
    {

        Context context;
        CardType callback;
        View ratingView;

        RatingCard(Context context, CardType typeCallback)
        {
            this.context = context;
            this.callback = typeCallback;
        }

        @Override
        public void onRatingChanged(EvernoteRatingWidget widget, final int lastRating, final int newRating)
        {
            // Reports the new rating at once, then waits 500 ms on the view's message queue before
            // opening the next screen.
            Tracker.trackEvent("app_rater", "rated_app", Integer.toString(newRating), null);

            ratingView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Exactly 5 stars goes to the store prompt; any other value, for example 3,
                    // opens the detailed feedback screen with 3 passed as OVERAL_RATING_EXTRA to
                    // preset its first widget.
                    if (newRating != 5) {
                        // Show the "send feedback" dialog
                        Intent i = new Intent(context, RatingsFullscreenDialogActivity.class);
                        i.putExtra(RatingsFullscreenDialogActivity.OVERAL_RATING_EXTRA, newRating);
                        // NEW_TASK is set because the stored context is not guaranteed to be an
                        // Activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        // Show the "please rate app" dialog
                        Intent i = new Intent(context, RatingAskStoreDialog.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }

                    // Dismiss the message card (after a short delay)
                    ratingView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs 600 ms after the next screen was started, about 1.1 s after the
                            // tap, and removes this card type through MessageManager.
                            MessageManager.getInstance().dismiss(null, callback, true);
                        }
                    }, 600);
                }
            }, 500);
        }

        @Override
        public View createView(Context context, AppAccountInfo accountInfo, ViewGroup containingView)
        {
            // Replaces the context given to the constructor with the one the view is built in, and
            // that one is used by the later intents.
            this.context = context;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ratingView = inflater.inflate(R.layout.ratings_overall_dialog_layout, null, false);

            EvernoteRatingWidget widget = ratingView.findViewById(R.id.overall_rating);
            // The close button gets a RatingDismissListener for this card, and the star widget
            // reports its changes to onRatingChanged.
            ratingView.findViewById(R.id.close_button).setOnClickListener(new RatingDismissListener(this, accountInfo));
            widget.setRatingChangeListener(this);
            ViewUtils.setDefaultRoundedBackground(ratingView, Color.WHITE);
            return ratingView;
        }
    }
}
