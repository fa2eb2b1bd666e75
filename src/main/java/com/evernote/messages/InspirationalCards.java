/*
 * Tracks the first-use "inspire" cards and decides when they count as done, using flags in the
 * private TutorialCards.pref file, the card states held by the MessageManager singleton and a
 * one-day window that starts at the first check. showIntroCards picks the free trial, collect and
 * HVA carousel intro cards and queues them by resetting each to NOT_SHOWN. As a card producer it
 * accepts every card it is asked about and supplies custom cards for the HVA carousel and free
 * trial types. It also supplies one-button actions for the collect and no-cover inspire cards. Its
 * text and icon getters return null or 0. User dismissals made once the use case cards are done
 * fire the AFTER_FLE card triggers. One instance field limits the collect card's "shown" tracking
 * to about once a day.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.client.AccountUtils;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.messages.Card.CardAction;
import com.evernote.messages.card.HvaCarouselCard;
import com.evernote.util.AppComponents;
import com.evernote.util.TimeUtils;
import com.evernote.util.UpsellUtil;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import analytics.CollectEvent;
import app.freetrial.FreeTrialCardMessage;
import logging.Logger2;
import navigation.ActivityIntents;

public class InspirationalCards implements MessageCardProducer, CardStackFactory {

    protected static final Logger2 LOGGER = new Logger2("InspirationalCards", null);

    /**
     * Keys in the TutorialCards.pref file. The two explore dialog keys are written by the no-cover
     * card action and by completeExploreEvernoteDialog, and are read back in
     * areUseCaseCardStacksDone.
     */
    private static final String PREF_CARD_FLE_SKIPPED = "PREF_CARD_FLE_SKIPPED";
    private static final String PREF_FIRST_USE_CASE_CHECK_TIME = "PREF_FIRST_USE_CASE_CHECK_TIME";
    private static final String PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN = "EE_Dialog_Shown";
    private static final String PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED = "EE_Dialog_Completed";

    /**
     * One day, counted from the first hasThresholdPassed call. After it, the use case cards count
     * as done whatever their states are.
     */
    private static final long INSPIRATIONAL_CARDS_THRESHOLD = TimeUtils.daysToMillis(1);
    
    /**
     * Time of the last collect "shown" event. It starts at 0, and accepting or dismissing the
     * collect card resets it to 0, so the next show is measured against time zero rather than the
     * earlier event.
     */
    private long mCollectCardShownTrackedTime;

    /**
     * @return True if use case cards have been seen or dismissed.
     */
    public static boolean areUseCaseCardStacksDone() {
        boolean useCasesDone = false;
        SharedPreferences pref = Evernote.getAppContext().getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);

        // hasThresholdPassed stores the first check time on its first call, so calling this method
        // is enough to start the one-day window.
        if (hasThresholdPassed()) {
            LOGGER.info("areUseCaseCardStacksDone(): Threshold passed, consider use case cards done.", null);
            useCasesDone = true;
        } else if (pref.getBoolean(PREF_CARD_FLE_SKIPPED, false)) {
            return true;
        } else {
            MessageManager mm = MessageManager.getInstance();
            // The six states are checked only as a group; the blocked count is compared with the
            // array length further down.
            MessageTypes.CardState[] cardStates = new MessageTypes.CardState[6];

            cardStates[0] = mm.getCardState(MessageTypes.CardType.INSPIRE_1);
            cardStates[1] = mm.getCardState(MessageTypes.CardType.INSPIRE_2);
            cardStates[2] = mm.getCardState(MessageTypes.CardType.INSPIRE_3);
            cardStates[3] = mm.getCardState(MessageTypes.CardType.NO_COVER_INSPIRE_1);
            cardStates[4] = mm.getCardState(MessageTypes.CardType.NO_COVER_INSPIRE_2);
            cardStates[5] = mm.getCardState(MessageTypes.CardType.NO_COVER_INSPIRE_3);

            int blockedCards = 0;
            useCasesDone = true;

            // BLOCKED cards are skipped rather than treated as unfinished. Any state other than
            // COMPLETE, DISMISSED or USER_DISMISSED ends the loop with false.
            for (int i = 0; i < cardStates.length; i++) {
                MessageTypes.CardState cardstate = cardStates[i];

                if (cardstate.equals(MessageTypes.CardState.BLOCKED)) {
                    blockedCards++;
                    continue;
                }

                if (!cardstate.equals(MessageTypes.CardState.COMPLETE) &&
                        !cardstate.equals(MessageTypes.CardState.DISMISSED) &&
                        !cardstate.equals(MessageTypes.CardState.USER_DISMISSED)) {
                    useCasesDone = false;
                    break;
                }
            }

            // With every card finished, the result is true only when the explore dialog was both
            // shown and completed, and not every card was BLOCKED. Example: three COMPLETE and
            // three BLOCKED, with both flags set, gives 3 < 6, which is true. Six BLOCKED gives 6
            // < 6, which is false.
            if (useCasesDone) {
                //ensure the user finishes or explicitly dismisses the explore evernote dialog card
                useCasesDone = pref.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, false) ?
                        pref.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, false) :
                        false;
                useCasesDone = useCasesDone && blockedCards < cardStates.length;
            }
        }

        return useCasesDone;
    }

    /**
     * Sets BLOCKED on the three INSPIRE types only; the NO_COVER types keep their current state.
     */
    public static void blockAllCards() {
        LOGGER.info("blockAllCards()::", null);
        MessageManager mm = MessageManager.getInstance();
        MessageTypes.CardType[] cardTypes = new MessageTypes.CardType[]{MessageTypes.CardType.INSPIRE_1, MessageTypes.CardType.INSPIRE_2, MessageTypes.CardType.INSPIRE_3};

        for (MessageTypes.CardType cardType : cardTypes) {
            mm.updateCardState(cardType, MessageTypes.CardState.BLOCKED, 0, 0);
        }
    }

    /**
     * Sets the second of the two explore dialog flags that areUseCaseCardStacksDone needs; the
     * first is set when a no-cover card's action runs.
     */
    public static void completeExploreEvernoteDialog(final Activity activity) {
        activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, true)
                .apply();
    }

    /**
     * A missing start time (-1) is replaced by the current time and stored, so the window starts
     * at the first call. Example: the first call at time T stores T, and each later call asks
     * hasElapsed whether one day has passed since T.
     */
    public static boolean hasThresholdPassed() {
        SharedPreferences pref = Evernote.getAppContext().getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
        long time = pref.getLong(PREF_FIRST_USE_CASE_CHECK_TIME, -1);

        if (time == -1) {
            LOGGER.info("hasThresholdPassed(): Setting first check time", null);

            time = System.currentTimeMillis();
            android.support.v4.media.session.e_2.putLong(pref, PREF_FIRST_USE_CASE_CHECK_TIME, time);
        }

        if (TimeUtils.hasElapsed(time, INSPIRATIONAL_CARDS_THRESHOLD)) {
            LOGGER.info("hasThresholdPassed(): Threshold passed, consider use case cards done.", null);
            return true;
        }

        return false;
    }

    public static void hideFreeTrialsCard(final BaseAccount account) {
        final MessageManager mm = MessageManager.getInstance();
        final MessageTypes.CardType cardType = MessageTypes.CardType.FREE_TRIAL_CARD;
        final MessageTypes.CardState state = mm.getCardState(cardType);
        // Only a card in FORCE_SHOWN, SHOWING or SHOWN is blocked and dismissed; cards in any
        // other state are left unchanged.
        boolean wasVisible =    state == MessageTypes.CardState.FORCE_SHOWN
                || state == MessageTypes.CardState.SHOWING
                || state == MessageTypes.CardState.SHOWN;

        if (wasVisible) {
            mm.setCardState(cardType, MessageTypes.CardState.BLOCKED, false);
            mm.dismissCard(account, cardType, true);
        }
    }

    public static void setPrefCardFleSkipped(final Activity activity) {
        activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_CARD_FLE_SKIPPED, true).apply();
    }

    /**
     * Turns cards back on, resets each listed type to NOT_SHOWN and notifies the manager for each
     * one. An empty list returns before any of this, so the enabled flag is also left alone.
     */
    private static void showCards(final List<MessageTypes.CardType> cardTypes, final BaseAccount account) {
        if (cardTypes.isEmpty()) {
            return;
        }

        final MessageManager mm = MessageManager.getInstance();
        mm.setCardsEnabled(true);

        for (final MessageTypes.CardType cardType : cardTypes) {
            mm.updateCardState(cardType, MessageTypes.CardState.NOT_SHOWN, 0, 0);
            mm.notifyCardChanged(cardType, account);
        }
    }

    public static void showIntroCards(final BaseAccount account) {
        final List<MessageTypes.CardType> cardTypes = new ArrayList<>();

        // The free trial card is added for every group except control.
        if (!FreeTrialPlacementWithBasicExperiment.isControl()) {
            cardTypes.add(MessageTypes.CardType.FREE_TRIAL_CARD);
        }

        // The collect card is added only while the collectFleCardAddedToShow preference does not
        // exist. Setting the preference right after stops later calls from queuing the card again.
        if (AppComponents.features().isCollectEnabled()
                && AccountUtils.isRecentlyActive(account)
                && !AppPreferences.collectFleCardAddedToShow.exists()) {
            cardTypes.add(MessageTypes.CardType.COLLECT_FLE_CARD);
            AppPreferences.collectFleCardAddedToShow.set(true);
        }


        final HvaCarouselExperiment.HvaCarouselGroup hvaCarouselGroup = TestGroups.getEnabledTestGroupNonNull(GtmExperiment.HVA_CAROUSEL);
        // Only group B_HVA_CAROUSEL adds the carousel card; every other group leaves it out.
        final boolean shouldShowHvaCard = hvaCarouselGroup == HvaCarouselExperiment.HvaCarouselGroup.B_HVA_CAROUSEL;
        if (shouldShowHvaCard) {
            cardTypes.add(MessageTypes.CardType.HVA_CAROUSEL_INTRO_CARD);
        }

        showCards(cardTypes, account);
    }

    private void trackCollectCardShown() {
        // Sends the collect "shown" event at most once per day per instance. getCardActions calls
        // it each time it builds the collect card's actions.
        if (TimeUtils.hasElapsed(mCollectCardShownTrackedTime, TimeUnit.DAYS.toMillis(1))) {
            mCollectCardShownTrackedTime = System.currentTimeMillis();
            CollectManager.requireInstance().trackEvent(new CollectEvent("fle_promo_card", "shown"));
        }
    }

    @Override
    public boolean wantToShow(Context context, BaseAccount account, MessageTypes.CardType cardType) {
        // Accepts every card type for any account.
        return true;
    }

    @Override
    public void shown(Context context, BaseAccount account, MessageTypes.CardType cardType) {
    }

    @Override
    public CardStack getCardStack(Activity activity, BaseAccount account, MessageTypes.CardType cardType) {
        return null;
    }

    @Override
    public boolean allowMovingToPreviousCards() {
        return false;
    }

    /**
     * Card stack form of the dismissal callback. A user dismissal fires the AFTER_FLE triggers
     * only when all use case cards are done.
     */
    public void dismissed(Context context, BaseAccount account, CardStack.CardStackItem stackItem, boolean userDismissed) {
        if (userDismissed && areUseCaseCardStacksDone()) {
            MessageManager.getInstance().checkCardTriggers(context, account, null, CardProducer.CardTrigger.AFTER_FLE);
        }
    }

    @Override
    public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardIdentifier, Context context) {
        // Each status update rechecks the free trial card and the premium card for the account.
        UpsellUtil.checkFreeTrialCard(account);

        UpsellUtil.checkPremiumCard(account);
    }

    @Override
    public void dismissed(Context context, BaseAccount account, MessageTypes.CardType cardType, boolean userDismissed) {
        // Because of the short-circuit, areUseCaseCardStacksDone, and its threshold bookkeeping,
        // runs only for user dismissals.
        if (userDismissed && areUseCaseCardStacksDone()) {
            MessageManager.getInstance().checkCardTriggers(context, account, null, CardProducer.CardTrigger.AFTER_FLE);
        }

        // The collect card's dismissal is recorded and tracked for any dismissal, user or not. The
        // tracking time is then reset so a later show is tracked again.
        if (cardType == MessageTypes.CardType.COLLECT_FLE_CARD) {
            AppPreferences.collectFleCardDismissed.set(true);
            CollectManager.requireInstance().trackEvent(new CollectEvent("fle_promo_card", "dismiss"));
            mCollectCardShownTrackedTime = 0;
        }
    }

    @Override
    public Card getCustomCard(Activity activity, BaseAccount account, MessageTypes.CardType cardType) throws
            Exception {
        // Only the HVA carousel and free trial types get a custom card; every other type gets
        // null.
        switch (cardType) {
            case HVA_CAROUSEL_INTRO_CARD:
                return new HvaCarouselCard(activity, account, cardType);
            case FREE_TRIAL_CARD:
                return new FreeTrialCardMessage(activity, account, cardType, MessageManager.getInstance(), AppComponents.tracker());
        }
        return null;
    }

    @Override
    public CardAction getCardActions(Activity activity, BaseAccount account, MessageTypes.CardType cardType) {
        switch (cardType) {
            case COLLECT_FLE_CARD:
                // Building these actions counts as the card being shown, subject to the once-a-day
                // limit in trackCollectCardShown.
                trackCollectCardShown();
                return new CardAction() {
                    @Override
                    public String getActionText(int index) {
                        return activity.getString(R.string.card_collect_action);
                    }

                    @Override
                    public boolean performAction(int index) {
                        // Marks the collect popover as shown, then opens the collect gallery with
                        // CLEAR_TOP, logs acceptance and resets the tracking time.
                        AppPreferences.collectPopoverShown.set(Boolean.TRUE);
                        final Intent collectIntent = new CollectGalleryActivity.IntentBuilder(activity, "promo_card").build();
                        collectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(collectIntent);

                        CollectManager.requireInstance().trackEvent(new CollectEvent("fle_promo_card", "accept"));
                        mCollectCardShownTrackedTime = 0;
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case NO_COVER_INSPIRE_1:
            case NO_COVER_INSPIRE_2:
            case NO_COVER_INSPIRE_3:
                return new CardAction() {
                    @Override
                    public String getActionText(int index) {
                        return activity.getString(R.string.show_me_how);
                    }

                    @Override
                    public boolean performAction(int index) {
                        // Notifies the manager about this card, opens the intent built by
                        // ActivityIntents, and sets the explore dialog "shown" flag that
                        // areUseCaseCardStacksDone checks before the "completed" flag.
                        MessageManager.getInstance().notifyCardChanged(cardType, account);

                        activity.startActivity(ActivityIntents.createIntent(activity));
                        activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, true)
                                .apply();
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
        }
        // Any other type has no actions.
        return null;
    }

    @Override
    public int getIcon(Context context, BaseAccount account, CardStack.CardStackItem stackItem) {
        // The content getters here and below return 0 or null; this producer supplies only custom
        // cards and actions.
        return 0;
    }

    @Override
    public String getTitle(Context context, BaseAccount account, CardStack.CardStackItem stackItem) {
        return null;
    }

    @Override
    @Nullable
    public String getBody(Context context, @NonNull BaseAccount account, CardStack.CardStackItem stackItem) {
        return null;
    }

    @Override
    @Nullable
    public String getHighlightableBodyText(Context context, BaseAccount account, CardStack.CardStackItem stackItem) {
        return null;
    }

    public CardAction getCardActions(Activity activity, BaseAccount account, CardStack.CardStackItem stackItem) {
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
