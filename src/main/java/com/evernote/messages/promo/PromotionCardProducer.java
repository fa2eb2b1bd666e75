/*
 * Supplies a promotion card for China-region accounts, driven by values held in the SessionState
 * singleton. Those values are a token used as the click target, a state value logged as the
 * promotion pid, and a name, guid and email. wantToShow only checks that a token exists, and
 * getCustomCard builds a custom view card, so the text and icon accessors return null or 0. A
 * public static shouldShown flag is set when a card is built and changed by the view constructor
 * and by dismissal.
 */
package com.evernote.messages.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evernote.AppPreferences;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SessionState;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.messages.Card;
import com.evernote.messages.MessageCardProducer;
import com.evernote.messages.MessageCardView;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.ui.WebActivity;
import com.obnevio.evertask.R;
import com.evernote.util.LocaleUtils;

import app.deeplink.DeepLinkHandler;

import logging.Logger2;

import com.bumptech.glide.request.RequestOptions;

public class PromotionCardProducer implements MessageCardProducer {
    protected static final Logger2 LOGGER = Logger2.getLogger(PromotionCardProducer.class);
    public static final String PROMOTION_CARD_CN = "promotion_card_cn";
    public static boolean shouldShown = false;

    @Override
    public boolean wantToShow(Context context, BaseAccount baseAccount, MessageTypes.CardType cardType) {
        LOGGER.info("PROMOTION wantToShow", null);
        if (baseAccount == null) {
            return false;
        }
        // Only a non-null token is needed here; getCustomCard further requires the China region,
        // the PROMOTION_CARD type and a non-empty token.
        return SessionState.getInstance().getToken() != null;
    }

    @Override
    public Card.CardAction getCardActions(Activity activity, BaseAccount baseAccount, MessageTypes.CardType cardType) {
        return null;
    }

    @Override
    public String getBody(Context context, BaseAccount baseAccount, MessageTypes.CardType cardType) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, BaseAccount baseAccount, MessageTypes.CardType cardType) {
        return null;
    }

    @Override
    public int getIcon(Context context, BaseAccount baseAccount, MessageTypes.CardType cardType) {
        return 0;
    }

    @Override
    public String getTitle(Context context, BaseAccount baseAccount, MessageTypes.CardType cardType) {
        return null;
    }

    @Override
    public void shown(Context context, BaseAccount baseAccount, MessageTypes.CardType cardType) {
    }

    @Override
    public Card getCustomCard(Activity activity, BaseAccount baseAccount, MessageTypes.CardType cardType) throws Exception {
        // baseAccount is dereferenced before any other check, so callers must pass a non-null
        // account.
        if (!baseAccount.getInfo().isChinaRegion()) {
            return null;
        }
        if (cardType != MessageTypes.CardType.PROMOTION_CARD) {
            return null;
        }
        if (TextUtils.isEmpty(SessionState.getInstance().getToken())) {
            shouldShown = false;
            return null;
        }
        shouldShown = true;
        // shouldShown is set to true before the view is built, and the constructor sets it back to
        // false when the session state is zero.
        return new PromotionCardView(activity, baseAccount, cardType);
    }

    @Override
    public void updateStatus(MessageManager messageManager, BaseAccount baseAccount, MessageTypes.CardIdentifier cardIdentifier, Context context) {
    }

    @Override
    public void dismissed(Context context, BaseAccount baseAccount, MessageTypes.CardType cardType, boolean byUser) {
    }

    /**
     * Both click handlers call this method. Closing the card and following the promotion therefore
     * both block the card and add the current session state value to promoClickedIdsTable.
     */
    public void dismissPromotionCard(BaseAccount baseAccount) {
        MessageManager.getInstance().setDismissed(baseAccount, MessageTypes.CardType.PROMOTION_CARD, true);
        MessageManager.getInstance().setCardState(MessageTypes.CardType.PROMOTION_CARD, MessageTypes.CardState.BLOCKED, false);
        AppPreferences.promoClickedIdsTable.add(SessionState.getInstance().getState());
        shouldShown = false;
    }

    private class PromotionCardView extends MessageCardView {
        private Context appContext;

        public PromotionCardView(Activity activity, BaseAccount baseAccount, MessageTypes.CardType cardType) throws Exception {
            super(activity, baseAccount, cardType);
            Logger2 logger2 = PromotionCardProducer.LOGGER;
            logger2.info("PROMOTION produce", null);
            // The session lookup runs before the state is read. A zero state clears shouldShown
            // and returns early, which skips the show_perk_card event.
            EvernoteService.getSessionForAccount(baseAccount);
            if (SessionState.getInstance().getState() == 0) {
                PromotionCardProducer.shouldShown = false;
                return;
            }
            PromotionCardProducer.shouldShown = true;
            logger2.info("PromotionCard produce successfully", null);
            logger2.info("Promotion pid is " + SessionState.getInstance().getState(), null);
            Tracker.trackEventWithExtra("perk_card", "show_perk_card", SessionState.getInstance().getEmail(), null);
        }

        @Override
        public View createView(Context context, AppAccountInfo appAccountInfo, ViewGroup viewGroup) {
            // Keeps the activity so the click listeners can start activities and build Glide
            // requests from it.
            this.appContext = this.activity;
            View inflate = View.inflate(context, R.layout.promotion_card_layout, null);
            try {
                // The bundled image loads first, and the URI request below targets the same
                // ImageView, which in Glide replaces the earlier request.
                Glide.with(this.appContext).asDrawable().load(R.raw.promotion_main_image).into((ImageView) inflate.findViewById(R.id.promotion_main_image));
                RequestOptions imageTarget = RequestOptions.bitmapTransform(new RoundedCorners(DimensionUtil.dpToPx(context, 10.0f)));
                String name = SessionState.getInstance().getName();
                String guid = SessionState.getInstance().getGuid();
                // When the app runs in Chinese, a non-empty guid replaces the name as the
                // image source.
                if (LocaleUtils.isChinese() && !TextUtils.isEmpty(guid)) {
                    name = guid;
                }
                // The name or guid is parsed as a URI and drawn with 10 dp rounded corners. A
                // failure while setting up either load is caught and printed, so the view is still
                // returned with its click handlers.
                RequestBuilder<Drawable> load = Glide.with(this.appContext).asDrawable().load(Uri.parse(name));
                load.apply(imageTarget).into((ImageView) inflate.findViewById(R.id.promotion_main_image));
            } catch (Exception e) {
                e.printStackTrace();
            }
            inflate.findViewById(R.id.promotion_card_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PromotionCardProducer.this.dismissPromotionCard(appAccountInfo.getAccount());
                    Tracker.trackEventWithExtra("perk_card", "close_perk_card", SessionState.getInstance().getEmail(), null);
                }
            });
            inflate.findViewById(R.id.promotion_main_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent createPromoIntent;
                    Logger2 logger2 = PromotionCardProducer.LOGGER;
                    logger2.info("PROMOTION CARD is clicked and url is " + SessionState.getInstance().getToken(), null);
                    Tracker.trackEventWithExtra("perk_card", "click_btn_perk_card", SessionState.getInstance().getEmail(), null);
                    // With a null token, a click does nothing beyond the log line and the click
                    // event.
                    if (SessionState.getInstance().getToken() != null) {
                        String token = SessionState.getInstance().getToken();
                        // Links that the deep link handler supports open inside the app. Anything
                        // else opens a web page for the token URI, passing the session email.
                        if (DeepLinkHandler.isSupportedUrl(token)) {
                            createPromoIntent = DeepLinkHandler.getIntentForDeepLink(appAccountInfo.getAccount(), PromotionCardView.this.appContext, token);
                        } else {
                            createPromoIntent = WebActivity.createPromoIntent(PromotionCardView.this.appContext, Uri.parse(SessionState.getInstance().getToken()), SessionState.getInstance().getEmail());
                        }
                        // The card is dismissed before the intent is checked, so it stays blocked
                        // even when no intent was produced.
                        PromotionCardProducer.this.dismissPromotionCard(appAccountInfo.getAccount());
                        if (createPromoIntent != null) {
                            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, set before the activity
                            // is started from the stored context.
                            createPromoIntent.addFlags(268435456);
                            PromotionCardView.this.appContext.startActivity(createPromoIntent);
                            return;
                        }
                        logger2.info("PromotionMainImageClick - deep link branch returned a null intent", null);
                    }
                }
            });
            return inflate;
        }
    }
}
