/*
 * Builds the view for one message card from either explicit resource ids and text or a
 * MessageTypes.CardType with its producer. Constructors only record ids, text, an optional
 * producer and its actions; nothing is inflated until createView or inflateCard, which picks a
 * layout, resolves colour, icon, title and body, and wires the dismiss and action buttons to
 * MessageManager and Tracker. Setters for icon, gravity, actions and tracking take effect on the
 * next inflation, while setDismissible also updates the dismiss view already shown. setDialog
 * links a hosting dialog that the dismiss control closes when nothing else applies.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.TextStyleSpan;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.SvgBitmapUtil;
import com.obnevio.evertask.R;

/**
 * Host for the actual non modal message code.
 * Not a view, but we're retrieving the view from the messageCard.
 */
public class MessageCardView implements Card {

    private final Resources resources;
    MessageCardProducer cardProducer;
    protected final BaseAccount account;
    CardAction cardActions;
    protected Activity activity;

    // undefined means auto detect
    @LayoutRes
    private int layoutRes;

    /**
     * For these three ids a value above zero is used as a resource id; zero or below falls back to
     * titleText or bodyText, or hides the icon.
     */
    private int titleRes;
    private int bodyRes;
    private int iconRes;
    @ColorRes
    private int bgColorRes;
    /**
     * Resolved colour int, written during inflateCard and applied to the top colour bar; it stays
     * 0 when neither the card nor bgColorRes supplies a colour.
     */
    private int backgroundColor;

    private int iconWidth = 0;
    private int iconHeight = 0;
    /**
     * When true the icon id goes straight to setImageResource and all size settings are skipped.
     */
    private boolean iconFromResource;
    private boolean dismissible = true;

    private int titleGravity = 0;
    private int bodyGravity = 0;

    private Dialog dialog;
    private String bodyText;
    private String titleText;
    private boolean exploreEvernote;

    private Runnable clickAction;
    private View dismissView;
    protected MessageTypes.CardType card;


    /**
     * Title is given as text rather than an id; with no card and bgColorRes left at 0 the top bar
     * gets colour 0.
     */
    public MessageCardView(Activity activity, BaseAccount logedAccount, @LayoutRes int layoutRes, String title, @StringRes int body, int icon) {
        this(activity, logedAccount);
        this.layoutRes = layoutRes;
        titleText = title;
        bodyRes = body;
        iconRes = icon;
    }

    /**
     * Leaves layoutRes at 0 and card null, so getLayoutRes falls back to the large centered
     * layout.
     */
    public MessageCardView(Activity activity, BaseAccount logedAccount, @StringRes int titleRes, @StringRes int bodyRes, int iconRes) {
        this(activity, logedAccount);
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
        this.bgColorRes = -1;
    }

    public MessageCardView(Activity activity, BaseAccount logedAccount, @StringRes int titleRes, @StringRes int bodyRes, int iconRes, @ColorRes int bgColor) {
        this(activity, logedAccount);
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
        this.bgColorRes = bgColor;
    }

    /**
     * With a null card or a card of priority 0 only the card is stored, so every id stays 0 and
     * the inflated card has no icon, no title text and an empty body. Otherwise the card's own ids
     * win, and for each id that is 0 or negative the producer supplies an icon id, title text or
     * body text; the producer also supplies the actions.
     */
    public MessageCardView(Activity activity, BaseAccount intanceAccount, MessageTypes.CardType card) throws Exception {
        this(activity, intanceAccount);
        this.card = card;
        if (card == null) {
            return;
        }

        if (card.getPriority() == 0) {
            return;
        }

        iconRes = card.getIcon();
        titleRes = card.getTitle();
        bodyRes = card.getBody();

        cardProducer = card.getCardProducer();

        if (cardProducer != null) {
            if (iconRes <= 0) {
                iconRes = cardProducer.getIcon(activity, intanceAccount, card);
            }
            if (titleRes <= 0) {
                titleText = cardProducer.getTitle(activity, intanceAccount, card);
            }
            if (bodyRes <= 0) {
                bodyText = cardProducer.getBody(activity, intanceAccount, card);
            }
            cardActions = cardProducer.getCardActions(activity, intanceAccount, card);
        }
    }

    /**
     * Every public constructor starts here; the activity's Resources are kept for the colour
     * lookups in inflateCard.
     */
    private MessageCardView(Activity activity, BaseAccount intanceAccount) {
        resources = activity.getResources();
        this.account = intanceAccount;
        this.activity = activity;
    }

    @Override
    public View createView(Context context, AppAccountInfo messageContext, ViewGroup rootViewGroup) {
        // Each call inflates and returns a new, unattached card view.
        return inflateCard(context, messageContext, null, rootViewGroup);
    }

    /**
     * When either string is empty the body is parsed as HTML, or cleared if the body itself is
     * empty; only when both are present is it built by buildHighlightedText with the regular and
     * bold message card styles. For example body "Sync now" with highlight "" is set as HTML text,
     * while an empty body gives an empty view whatever the highlight.
     */
    public static void bindBodyText(Context context, TextView bodyTextView, String bodyText, String highlightText) {
        if (TextUtils.isEmpty(bodyText) || TextUtils.isEmpty(highlightText)) {
            if (!TextUtils.isEmpty(bodyText)) {
                bodyTextView.setText(Html.fromHtml(bodyText));
            } else {
                bodyTextView.setText("");
            }
        } else {
            CharSequence parsedBodyText = NullSafeStrings.buildHighlightedText(bodyText, highlightText,
                    new TextStyleSpan(context, R.style.message_card_body),
                    new TextStyleSpan(context, R.style.message_card_body_bold));

            bodyTextView.setText(parsedBodyText);
        }
    }

    /**
     * An explicit layoutRes wins; otherwise the card's CardType2 picks small, large centered or
     * large bottom-aligned, and any other type or a missing card gets large centered.
     */
    @LayoutRes
    protected int getLayoutRes() {
        if (layoutRes != 0) {
            return layoutRes;
        } else if (card != null) {
            if (card.getType() == MessageTypes.CardType2.SMALL) {
                return R.layout.small_message_card;
            } else if (card.getType() == MessageTypes.CardType2.LARGE_CENTERED) {
                return R.layout.large_message_card_centered;
            } else if (card.getType() == MessageTypes.CardType2.LARGE_BOTTOM_ALIGNED) {
                return R.layout.large_message_card_bottom_aligned;
            }
        }
        return R.layout.large_message_card_centered;
    }

    public View inflateCard(Context context, AppAccountInfo wrappedAccount, View messageCardHolder, ViewGroup rootViewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);

        // The root group supplies layout params but the view is not attached (false); the caller
        // adds it.
        View messageCard = layoutInflater.inflate(getLayoutRes(), rootViewGroup, false);

        messageCard.setBackgroundResource(R.drawable.message_card_bg);
        // Used below without a null check, so every layout chosen must contain R.id.top_color_bar.
        final View topColorBar = messageCard.findViewById(R.id.top_color_bar);

        // The card's colour id takes precedence over bgColorRes, and a white card colour is
        // replaced by the transparent colour resource.
        if (card != null && card.getBgColor() > 0) {
            backgroundColor = resources.getColor(card.getBgColor());
            if (backgroundColor == Color.WHITE) {
                backgroundColor = resources.getColor(R.color.transparent);
            }
        } else if (bgColorRes > 0) {
            // bgColorRes is stored as a resource id and resolved to a colour through resources. The
            // value -1 set by the three-id constructor fails the > 0 test, so the colour stays at
            // its default of 0.
            backgroundColor = resources.getColor(bgColorRes);
        }

        Drawable d = topColorBar.getBackground();

        // Only a GradientDrawable background is recoloured; any other drawable keeps its own
        // colour.
        if (d instanceof GradientDrawable) {
            ((GradientDrawable) d).setColor(backgroundColor);
        }

        dismissView = messageCard.findViewById(R.id.dismiss);
        // Hides the control only when dismissible was set false before inflation; later changes go
        // through setDismissible.
        if (dismissView != null && !dismissible) {
            dismissView.setVisibility(View.GONE);
        }

        final TextView title = (TextView) messageCard.findViewById(R.id.title);
        ImageView icon = (ImageView) messageCard.findViewById(R.id.icon);

        // Without iconFromResource the id is drawn as an SVG sized to the view, after the view is
        // sized from the dp values of setIconSize when both are positive, or else from the card's
        // pixel size, where a non-positive side keeps the layout's value. For example
        // setIconSize(48, 48) sets both sides to DisplayUtils.dpToPx(48).
        if (iconRes > 0) {
            if (iconFromResource) {
                icon.setImageResource(iconRes);
            } else {
                final ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();

                // Set the size if we have it locally.
                if (iconWidth > 0 && iconHeight > 0) {
                    layoutParams.width = DisplayUtils.dpToPx(iconWidth);
                    layoutParams.height = DisplayUtils.dpToPx(iconHeight);
                } else if (card != null) {
                    final Pair<Integer, Integer> wh = card.getIconWidthHeightPx(activity);
                    if (wh.first > 0) layoutParams.width = wh.first;
                    if (wh.second > 0) layoutParams.height = wh.second;
                }
                // Set the image.
                SvgBitmapUtil.setSvgImageToViewSize(icon, iconRes, activity);
            }
        }
        icon.setVisibility(iconRes > 0 ? View.VISIBLE : View.GONE);

        title.setText(titleRes > 0 ? activity.getString(titleRes) : titleText);
        if (titleGravity != 0) {
            title.setGravity(titleGravity);
        }

        TextView body = (TextView) messageCard.findViewById(R.id.body);

        String bodyTextStr = bodyRes > 0 ? activity.getString(bodyRes) : bodyText;

        // Highlight text comes only from a producer; without one the empty string sends
        // bindBodyText down the plain HTML path.
        String highlightableBodyText = (cardProducer != null) ? cardProducer.getHighlightableBodyText(activity, account, card) : "";

        bindBodyText(activity, body, bodyTextStr, highlightableBodyText);

        if (bodyGravity != 0) {
            body.setGravity(bodyGravity);
        }

        if (dismissView != null) {
            // Checked in order, running only the first that applies: a custom clickAction, then
            // dismissing the card through MessageManager, then closing the dialog given to
            // setDialog.
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (clickAction != null) {
                        clickAction.run();
                    } else if (card != null) {
                        MessageManager.getInstance().dismissCard(account, card, true);
                    } else if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        if (cardActions != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every action tap records the card as USER_DISMISSED before the action itself
                    // runs.
                    if (card != null) {
                        // Mark the card as dismissed by the user.
                        MessageManager.getInstance().setCardState(card, MessageTypes.CardState.USER_DISMISSED, false);
                    }
                    // Index 0 for the single button or the left button, 1 for any other view,
                    // which in these layouts is button_1.
                    int index = 0;
                    if (view.getId() == R.id.button || view.getId() == R.id.button_0) {
                        index = 0;
                    } else {
                        index = 1;
                    }
                    // The returned flag decides whether refreshCards runs afterwards, and only
                    // when a card type is set.
                    boolean dismiss = cardActions.performAction(index);
                    if (card != null) {
                        // Explore cards report action_taken_read when the card was already
                        // COMPLETE or DISMISSED, else action_taken; other cards report the index,
                        // such as action_taken_1 for the right button.
                        if (exploreEvernote) {
                            String event;
                            MessageTypes.CardState state = MessageManager.getInstance().getCardState(card);
                            if (state == MessageTypes.CardState.COMPLETE || state == MessageTypes.CardState.DISMISSED) {
                                event = "action_taken_read";
                            } else {
                                event = "action_taken";
                            }
                            Tracker.trackEvent("explore_evernote", card.getId(), event, 0L);
                        } else {
                            Tracker.trackEvent("app_communication", card.getId(), "action_taken_" + index, 0L);
                        }
                        if (dismiss) {
                            MessageManager.getInstance().refreshCards();
                        }
                    }
                }
            };

            final View twoButtons = messageCard.findViewById(R.id.two_buttons);
            final TextView oneButton = (TextView) messageCard.findViewById(R.id.button);

            // Two actions show the two-button row and hide the single button, one action does the
            // reverse, and any other count leaves the buttons as inflated. The two-action case
            // needs R.id.two_buttons in the layout and the one-action case needs R.id.button.
            if (cardActions.size() == 2) {
                twoButtons.setVisibility(View.VISIBLE);
                if (oneButton != null && oneButton.getVisibility() != View.GONE) {
                    oneButton.setVisibility(View.GONE);
                }

                TextView leftButton = (TextView) twoButtons.findViewById(R.id.button_0);
                leftButton.setText(cardActions.getActionText(0));
                leftButton.setOnClickListener(clickListener);

                TextView rightButton = (TextView) messageCard.findViewById(R.id.button_1);
                rightButton.setText(cardActions.getActionText(1));
                rightButton.setOnClickListener(clickListener);
            } else if (cardActions.size() == 1) {
                if (twoButtons != null && twoButtons.getVisibility() != View.GONE) {
                    twoButtons.setVisibility(View.GONE);
                }

                oneButton.setVisibility(View.VISIBLE);
                oneButton.setText(cardActions.getActionText(0));
                oneButton.setOnClickListener(clickListener);
            }
        }

        // Reset to full opacity every time because a feature-discovery card that is COMPLETE or
        // BLOCKED is dimmed to half below.
        messageCard.setAlpha(1f);
        if (card != null) {
            MessageTypes.CardState state = MessageManager.getInstance().getCardState(card);
            if (card.isFeatureDiscovery() &&
                    (state == MessageTypes.CardState.COMPLETE ||
                            state == MessageTypes.CardState.BLOCKED)) {
                messageCard.setAlpha(0.5f);
            }
        }
        messageCard.setTag(card);
        return messageCard;
    }


    /**
     * Replaces any producer-supplied actions; used on the next inflation.
     */
    public void setActions(CardAction cardActions) {
        this.cardActions = cardActions;
    }

    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    public void useIconResource() {
        iconFromResource = true;
    }

    /**
     * Unlike the other setters this also shows or hides the dismiss view of the most recently
     * inflated card.
     */
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        if (dismissView != null) {
            dismissView.setVisibility(dismissible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Switches action tracking to the explore_evernote category with read-state events.
     */
    public void setExploreEvernote(boolean exploreEvernote) {
        this.exploreEvernote = exploreEvernote;
    }

    public void setTitleGravity(int titleGravity) {
        this.titleGravity = titleGravity;
    }

    public void setBodyGravity(int bodyGravity) {
        this.bodyGravity = bodyGravity;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
