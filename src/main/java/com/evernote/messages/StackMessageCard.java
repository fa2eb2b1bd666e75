/*
 * Renders a multi-step message card whose pages come from a CardStack supplied by the card type's
 * producer. Binding a stack item copies its icon, title, body, highlight text and actions into
 * fields, falling back to the factory when the item lacks resource ids, and logs a shown event at
 * most once a minute per item id. refreshView rebuilds the single child of a lazily created
 * FrameLayout from those fields, including a "x of n" position and Next/Done and optional Previous
 * buttons. Navigation methods move the stack, rebind and redraw. A failure while moving marks the
 * card as user-dismissed.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.evertask.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import logging.Logger2;

public class StackMessageCard implements Card {

    protected static final Logger2 logger = Logger2.create(StackMessageCard.class);
    /**
     * Static, so it is shared by every instance and outlives them. It is keyed by stack item id
     * and holds the last time a shown event was sent; the shown code never clears it.
     */
    private static Map<String, Long> cardShownTimes = new HashMap<>();

    private ViewGroup cardContainer;
    private View dismissView;
    private int iconRes;
    private int titleRes;
    private String titleText;
    private int bodyRes;
    private String bodyText;
    private String highlightText;
    protected CardStack.Actions cardActions;
    protected CardStack cardStack;
    protected Activity activity;
    protected BaseAccount account;
    protected MessageTypes.CardType cardType;
    protected CardStack.CardStackItem currentCard;
    private CardStackFactory producer;

    /**
     * Requires the card type's producer to be a CardStackFactory; any other producer fails the
     * cast with a ClassCastException. The first item is bound immediately, so construction itself
     * logs a shown event.
     */
    public StackMessageCard(final Activity activity, @NonNull final BaseAccount account,
                            MessageTypes.CardType cardType) throws Exception {
        this.activity = activity;
        this.account = account;
        this.cardType = cardType;
        this.producer = (CardStackFactory) cardType.getCardProducer();
        cardStack = this.producer.getCardStack(activity, account, cardType);
        this.bindStackItem(cardStack.getCurrentItem());
    }

    private void bindStackItem(CardStack.CardStackItem item) throws Exception {
        boolean shouldLogShownAnalytic = true;
        // log the shown event at most once a minute per card
        if (cardShownTimes.containsKey(item.getId())) {
            long timeLastShown = cardShownTimes.get(item.getId());
            // Example: an item logged 30 seconds ago has not reached the 60000 ms limit, so no
            // event is sent and its stored time is not refreshed.
            if (!TimeUtils.hasElapsed(timeLastShown, 60000)) {
                shouldLogShownAnalytic = false;
            }
        }

        if (shouldLogShownAnalytic) {
            Tracker.trackEvent("app_communication", item.getId(), "message_shown", 0L);
            cardShownTimes.put(item.getId(), System.currentTimeMillis());
        }
        currentCard = item;
        iconRes = item.getIconRes();
        titleRes = item.getTitleRes();
        bodyRes = item.getBodyRes();
        CardStackFactory factory = item.getFactory();
        if (factory != null) {
            // A resource id of zero or less means the item has no built-in resource, so the
            // factory supplies the value. refreshView applies the same test when choosing between
            // the resource and the text.
            if (this.iconRes <= 0) {
                iconRes = factory.getIcon(activity, account, item);
            }
            if (titleRes <= 0) {
                titleText = factory.getTitle(activity, account, item);
            }
            if (bodyRes <= 0) {
                bodyText = factory.getBody(activity, account, item);
            }
            // The highlight text is always taken from the factory when one exists, and it is left
            // as it was when the item has none.
            highlightText = factory.getHighlightableBodyText(activity, account, item);
        }
        this.cardActions = item.getActions();
    }

    @Override
    public View createView(Context context, AppAccountInfo account, ViewGroup parent) {
        // The container is created once and reused, so repeated createView calls return the same
        // view, redrawn.
        if (cardContainer == null) {
            cardContainer = new FrameLayout(activity);
        }
        this.refreshView();
        return cardContainer;
    }

    /**
     * Moves forward unless this is the last item, in which case the stack is completed instead. If
     * moving or binding fails, the whole card is marked USER_DISMISSED and listeners are told that
     * the cards changed.
     */
    protected void advanceCard() {
        if (cardType == null || !cardStack.isLast()) {
            try {
                cardStack.moveToNext();
                bindStackItem(cardStack.getCurrentItem());
                refreshView();
            } catch (Exception e) {
                logger.error("Error moving to next card", e);
                MessageManager.getInstance().setCardState(cardType, MessageTypes.CardState.USER_DISMISSED, false);
                MessageManager.getInstance().notifyCardsChanged();
            }
        } else {
            cardStack.complete();
        }
    }

    protected void showNextIfAvailable() {
        try {
            // tryStep decides whether a next item exists; the card is redrawn only when it returns
            // true.
            boolean canShowNext = cardStack.tryStep();
            if (canShowNext) {
                bindStackItem(cardStack.getCurrentItem());
                refreshView();
            }
        } catch (Exception e) {
            logger.error("Error moving to next card", e);
            MessageManager.getInstance().setCardState(cardType, MessageTypes.CardState.USER_DISMISSED, false);
            MessageManager.getInstance().notifyCardsChanged();
        }
    }

    /**
     * Needs createView to have run first, because cardContainer is used without a null check. The
     * existing child is detached and reused rather than inflated again, then re-added at the end.
     */
    public void refreshView() {
        final Context context = this.activity;
        ViewGroup contentContainer = this.cardContainer;

        View view;
        if (contentContainer.getChildCount() != 0) {
            view = contentContainer.getChildAt(0);
        } else {
            view = null;
        }

        contentContainer.removeAllViews();
        int resId = R.layout.stack_message_card;
        if (view == null) {
            // Inflated with attachToRoot false; the view is added explicitly at the end with
            // match-parent size.
            view = LayoutInflater.from(context).inflate(resId, contentContainer, false);
        }
        view.setBackgroundResource(R.drawable.message_card_bg);
        this.dismissView = view.findViewById(R.id.dismiss);
        dismissView.setVisibility(View.VISIBLE);
        Rect pad = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom());
        view.setPadding(pad.left, pad.top, pad.right, pad.bottom);

        final View topColorBar = view.findViewById(R.id.top_color_bar);

        // The bar is tinted only when the item has a color resource and the bar's background is a
        // GradientDrawable; otherwise it keeps the layout's color.
        if (currentCard != null && currentCard.getColorRes() > 0) {
            Drawable background = topColorBar.getBackground();
            if (background instanceof GradientDrawable) {
                GradientDrawable topColorBarDrawable = (GradientDrawable) background;
                topColorBarDrawable.setColor(this.activity.getResources().getColor(currentCard.getColorRes()));
            }
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (iconRes > 0) {
            SvgBitmapUtil.setSvgImageToViewSize(icon, iconRes, context);
        } else {
            // Clears any icon left over from a previous item when the reused view is rebound.
            icon.setImageDrawable(null);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleRes > 0 ? context.getString(titleRes) : titleText);
        TextView body = (TextView) view.findViewById(R.id.body);
        String bodyStr = bodyRes > 0 ? context.getString(bodyRes) : bodyText;
        MessageCardView.bindBodyText(context, body, bodyStr, highlightText);

        TextView cardPos = (TextView) view.findViewById(R.id.card_pos);
        // The position is zero-based, so the first of three items shows the format filled with 1
        // and "3".
        cardPos.setText(String.format(this.activity.getString(R.string.x_of_n), cardStack.getPosition() + 1, String.valueOf(this.cardStack.getCount())));

        dismissView.setOnClickListener(new DismissClickListener(this));

        // Without actions, the buttons keep whatever state the reused view already had.
        if (this.cardActions != null) {
            final PreviousClickListener previousBtnListener = new PreviousClickListener(this);
            final NextClickListener nextBtnListener = new NextClickListener(this);
            ViewGroup twoButtons = (ViewGroup) view.findViewById(R.id.two_buttons);
            view.findViewById(R.id.buttons_with_arrows).setVisibility(View.GONE);
            twoButtons.setVisibility(View.VISIBLE);
            TextView previousBtn = (TextView) twoButtons.findViewById(R.id.prev_button);
            TextView actionBtn = (TextView) twoButtons.findViewById(R.id.action_button);
            TextView nextBtn = (TextView) twoButtons.findViewById(R.id.next_button);
            cardStack.isFirst();
            boolean isLast = cardStack.isLast();
            // The cast throws a ClassCastException if the actions are not CardStack.Navigable, so
            // non-navigable actions stop the redraw here.
            Objects.requireNonNull((CardStack.Navigable) this.cardActions);
            nextBtn.setText(isLast ? context.getString(R.string.done) : context.getString(R.string.next));
            nextBtn.setOnClickListener(nextBtnListener);

            // Previous appears only when the producer allows going back and the current item is
            // not the first.
            if (producer.allowMovingToPreviousCards() && !cardStack.isFirst()) {
                previousBtn.setVisibility(View.VISIBLE);
                previousBtn.setOnClickListener(previousBtnListener);
            } else {
                previousBtn.setVisibility(View.GONE);
            }

            // The action button is hidden, yet it is wired to the same handler as Next.
            actionBtn.setVisibility(View.GONE);
            actionBtn.setOnClickListener(nextBtnListener);
        }
        view.setAlpha(1.0F);
        // The card type is stored as the view's tag for code that looks up the card from its view.
        view.setTag(this.cardType);
        this.cardContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
