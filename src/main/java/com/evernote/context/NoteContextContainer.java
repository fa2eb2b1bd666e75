/*
 * Lays out context cards under an optional education card, either in a single column or in two
 * side-by-side columns. addContextCards fills the views and picks the column mode from a width and
 * the card count. The same placement routine is rerun from onSizeChanged when a new width would
 * flip the mode. Height and width adjustments are posted to the main thread so they run after the
 * current layout pass, once cards have measured sizes. The stored card list, the column mode and
 * the card visibility flag are the state these paths share.
 */
package com.evernote.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import logging.Logger2;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

public class NoteContextContainer extends LinearLayout {
    protected static final Logger2 LOG = new Logger2(NoteContextContainer.class.getSimpleName(), null);

    /**
     * The handler for posting code blocks to the main thread
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Top container housing the education card
     */
    private LinearLayout topContainer;

    /**
     * Second level container; houses the two columns of cards
     */
    private LinearLayout rowContainer;

    /**
     * The first (left) column of cards in the row container
     */
    private LinearLayout firstColumn;

    /**
     * The second (right) column of cards in the row container
     */
    private LinearLayout secondColumn;

    /**
     * List of the container views
     */
    private List<LinearLayout> containers = new ArrayList<LinearLayout>();

    /**
     * Cards most recently passed to addContextCards. A non-null list here means a later call
     * resets the views before adding cards again.
     */
    private ArrayList<ContextCard> contextCards;

    private ContextEducationCard educationCard;

    /**
     * Last visibility requested for the cards; it is reapplied whenever the columns are rebuilt.
     */
    private boolean showContextCards;

    /**
     * True when cards are split across both columns; set by addContextCards, by the rebuild posted
     * from onSizeChanged and by resetContentViews.
     */
    protected boolean usingTwoColumns;

    /**
     * Listener that is set on all context cards of this view
     */
    private OnClickListener clickListener;

    public NoteContextContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureViews(context);
    }

    public NoteContextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureViews(context);
    }

    public NoteContextContainer(Context context) {
        super(context);
        configureViews(context);
    }

    /**
     * caller is used only in the log message. The static handler is bound to the main looper, so
     * both steps run later on the UI thread, after the current layout pass, with pair heights
     * fixed before widths.
     */
    private void adjustElementDimensions(String caller) {
        LOG.debug("adjustElementDimensions - called from " + caller, null);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adjustContextCardPairHeights();
                adjustWidthOfElements();
            }
        });
    }

    /**
     * Builds the fixed hierarchy: this view holds topContainer and rowContainer, and rowContainer
     * holds the two columns. Every constructor calls this, so the column fields are non-null once
     * the view exists.
     */
    private void configureViews(Context context) {
        if (getChildCount() > 0) {
            LOG.warn("configureViews - child count is greater than 0; removing all views and continuing", null);
            removeAllViews();
        }

        LOG.debug("configureViews - called", null);

        LayoutParams wrapContentMatchParent = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 makes the two columns split the row's width equally when both
        // are visible.
        LayoutParams wrapContentWeightedParent = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        topContainer = new LinearLayout(context);
        topContainer.setOrientation(VERTICAL);
        topContainer.setLayoutParams(wrapContentMatchParent);
        topContainer.setGravity(Gravity.CENTER);

        rowContainer = new LinearLayout(context);
        rowContainer.setOrientation(HORIZONTAL);
        rowContainer.setLayoutParams(wrapContentMatchParent);

        firstColumn = new LinearLayout(context);
        firstColumn.setOrientation(VERTICAL);
        firstColumn.setLayoutParams(wrapContentWeightedParent);
        firstColumn.setGravity(Gravity.CENTER);

        secondColumn = new LinearLayout(context);
        secondColumn.setOrientation(VERTICAL);
        secondColumn.setLayoutParams(wrapContentWeightedParent);

        rowContainer.addView(firstColumn);
        rowContainer.addView(secondColumn);

        addView(topContainer);
        addView(rowContainer);

        containers.add(topContainer);
        containers.add(firstColumn);
        containers.add(secondColumn);
    }

    /**
     * Empties and hides both columns; the caller then sets the visibility it wants.
     */
    private void clearColumnViews() {
        if (firstColumn != null) {
            firstColumn.removeAllViews();
            firstColumn.setVisibility(GONE);
        }

        if (secondColumn != null) {
            secondColumn.removeAllViews();
            secondColumn.setVisibility(GONE);
        }
    }

    /**
     * Two columns need a width of at least 800 and an even card count. A width of 900 with 4 cards
     * gives true, 900 with 3 gives false, and 700 gives false for any count. Zero cards at 800 or
     * more also gives true.
     */
    private static boolean shouldUseTwoColumns(int typicalViewWidth, int totalCards) {
        LOG.debug("shouldUseTwoColumns - viewWidth = " + typicalViewWidth + "; cardCount = " + totalCards, null);

        if (typicalViewWidth < 800) {
            return false;
        }

        return totalCards % 2 == 0;
    }

    /**
     * contextCards must be non-null, since its size is read. A second call first clears the
     * education card and columns left by the previous call. The click listener reaches these cards
     * only if it was set before this call, because the setter just stores the field.
     */
    public void addContextCards(ContextEducationCard card, ArrayList<ContextCard> contextCards, boolean visible, int viewWidth) {
        if (this.contextCards != null) {
            LOG.warn("addContextCards - called, but mContextCardList already initialized and has cards in it", null);
            resetContentViews();
        }

        // With a null card topContainer is left as it is, so after a reset it stays empty and
        // hidden.
        if (card != null) {
            educationCard = card;

            topContainer.addView(educationCard);
            topContainer.setVisibility(VISIBLE);
        }

        usingTwoColumns = shouldUseTwoColumns(viewWidth, contextCards.size());

        showContextCards = visible;
        this.contextCards = contextCards;

        addContextCardsToColumnViews();

        if (clickListener != null) {
            // set the listener on every context card
            for (ContextCard cc : contextCards) {
                cc.setOnClickListener(clickListener);
            }
        }

        setVisibility(VISIBLE);

        adjustElementDimensions("addContextCards");
    }

    /**
     * Rebuilds the columns from the stored card list using the current column mode, then reapplies
     * the stored visibility. It takes no arguments because both addContextCards and the posted
     * size-change rebuild rely on the fields alone.
     */
    protected void addContextCardsToColumnViews() {
        if (contextCards == null) {
            LOG.error("addContextCardsToColumnViews - mContextCardList is null; aborting!", null);
            return;
        }

        LOG.debug("addContextCardsToColumnViews - mUsingTwoColumns = " + usingTwoColumns + "; mShowContextCards = " + showContextCards,
                null);

        // clear cards from parent views
        clearColumnViews();

        // If we only add cards to one container (i.e. if we use one column), then set
        // that container to VISIBLE and the other to GONE
        if (usingTwoColumns) {
            firstColumn.setVisibility(VISIBLE);
            secondColumn.setVisibility(VISIBLE);
        } else {
            firstColumn.setVisibility(VISIBLE);
            secondColumn.setVisibility(GONE);
        }

        // When adding context cards to the two-column layout, we "snake" the cards down alternating columns;
        // Card1 and Card2 are on the same row, card3 and card4 are on the next row, etc.
        boolean addingToFirstColumn = true;

        // Iterate over the list of cards and add them to the correct parent view
        for (ContextCard card : contextCards) {
            // With four cards in two columns, cards 1 and 3 go to the first column and 2 and 4 to
            // the second, so child i of each column forms row i. In two columns each card fills
            // its column's width; in one column cards wrap their content until
            // adjustWidthOfElements gives them a common width.
            if (!usingTwoColumns) {
                firstColumn.addView(card);
            } else {
                // add view to the correct parent view and toggle boolean
                if (addingToFirstColumn) {
                    firstColumn.addView(card);
                } else {
                    secondColumn.addView(card);
                }

                addingToFirstColumn = !addingToFirstColumn;
            }

            // Use relevant layout parms
            card.setLayoutParams(usingTwoColumns ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        int visibility = (showContextCards) ? VISIBLE : GONE;
        setVisibilityOfContextCards(visibility);
    }

    /**
     * Pairs child i of the first column with child i of the second and gives both the taller
     * height, so 120 and 160 pixels become 160 each. A maximum of 0 means the cards are not
     * measured yet, and that pair is left alone. The casts require the columns to hold only
     * context cards.
     */
    protected void adjustContextCardPairHeights() {
        if (!usingTwoColumns) {
            return;
        }

        for (int i = 0; i < firstColumn.getChildCount(); i++) {

            ContextCard leftCard = (ContextCard) firstColumn.getChildAt(i);
            ContextCard rightCard = (ContextCard) secondColumn.getChildAt(i);

            if (leftCard == null || rightCard == null) {
                LOG.warn("adjustContextCardPairHeights - one of the context cards is null; continuing to next pair", null);
                continue;
            }

            int maxHeightOfTwoCards = Math.max(leftCard.getHeight(), rightCard.getHeight());

            if (maxHeightOfTwoCards > 0) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, maxHeightOfTwoCards);
                leftCard.setLayoutParams(params);
                rightCard.setLayoutParams(params);
            } else {
                LOG.warn("adjustContextCardPairHeights - maxHeightOfTwoCards is 0; not updating height of cards", null);
            }
        }
    }

    /**
     * In two columns the education card is stretched to full width. In one column the education
     * card and every card get the width from getWidestContextCardWidth so they line up; a result
     * of 0 skips this pass.
     */
    protected void adjustWidthOfElements() {
        // if the top container is null, getChildCount() would throw a NullPointerException
        if (topContainer == null || firstColumn == null) {
            return;
        }

        if (usingTwoColumns) {
            LayoutParams widthSpec = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < topContainer.getChildCount(); i++) {
                topContainer.getChildAt(i).setLayoutParams(widthSpec);
            }
        } else {
            int widestCardWidth = getWidestContextCardWidth();
            if (widestCardWidth == 0) {
                LOG.debug("adjustWidthOfElements - widestCardWidth is zero; aborting setting width during this pass", null);
                return;
            }

            LayoutParams widthSpec = new LayoutParams(widestCardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < topContainer.getChildCount(); i++) {
                topContainer.getChildAt(i).setLayoutParams(widthSpec);
            }

            for (int i = 0; i < firstColumn.getChildCount(); i++) {
                firstColumn.getChildAt(i).setLayoutParams(widthSpec);
            }
        }
    }

    public void hideEducationCard() {
        if (educationCard != null) {
            educationCard.setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a changed layout posts the adjustments, which avoids reposting them on every layout
        // pass.
        if (changed) {
            adjustElementDimensions("onLayout");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Nothing is rebuilt until cards exist and the view is visible. The new width is converted
        // from pixels with DisplayUtils.pxToDp before the 800 comparison.
        if (getVisibility() == VISIBLE && contextCards != null) {

            int mainViewWidth = DisplayUtils.pxToDp(w);

            final boolean shouldNowUseTwoColumns = shouldUseTwoColumns(mainViewWidth, (contextCards == null) ? 0 : contextCards.size());

            // only rebuild the columns when the column mode changes
            if (shouldNowUseTwoColumns != usingTwoColumns) {
                // The rebuild is posted rather than run inside the size callback; it records the
                // new mode, re-places the cards and equalizes pair heights.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LOG.debug("onSizeChanged - shouldNowUseTwoColumns, " + shouldNowUseTwoColumns + ", does not match mUsingTwoColumns; updating column layout", null);
                        usingTwoColumns = shouldNowUseTwoColumns;
                        addContextCardsToColumnViews();
                        adjustContextCardPairHeights();
                    }
                });
            }
        }
    }

    /**
     * Remove all views and return container to "reset" state
     */
    private void resetContentViews() {
        // The educationCard field keeps its reference after this; only the views are removed.
        LOG.debug("resetContentViews - called", null);

        if (topContainer != null) {
            topContainer.removeAllViews();
            topContainer.setVisibility(GONE);
        }

        clearColumnViews();

        usingTwoColumns = false;
    }

    public void setOnContainerItemClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Acts on every card in both columns but not on the columns themselves, and records the choice
     * so later rebuilds keep it.
     */
    public void setVisibilityOfContextCards(int visibility) {
        ArrayList<View> contextCardViews = new ArrayList<View>();

        for (int i = 0; i < firstColumn.getChildCount(); i++) {
            contextCardViews.add(firstColumn.getChildAt(i));
        }
        for (int i = 0; i < secondColumn.getChildCount(); i++) {
            contextCardViews.add(secondColumn.getChildAt(i));
        }
        for (View cv : contextCardViews) {
            cv.setVisibility(visibility);
        }
        showContextCards = (visibility == VISIBLE);
    }

    /**
     * Starts from the context_items_min_width dimension in pixels, raises it to the widest card in
     * the first column, and caps it at this view's width. A minimum of 300 with cards of 250 and
     * 420 in a view 400 wide gives 400. It returns 0 when the column has no cards, and also while
     * this view's width is still 0.
     */
    private int getWidestContextCardWidth() {
        if (firstColumn == null || firstColumn.getChildCount() == 0) {
            LOG.error("getWidestContextCardWidth - mFirstCardColumnView is null or has no children; returning 0", null);
            return 0;
        }

        int widestCardWidth = (int) getResources().getDimension(R.dimen.context_items_min_width);

        for (int i = 0; i < firstColumn.getChildCount(); i++) {
            View card = firstColumn.getChildAt(i);

            if (card.getWidth() > widestCardWidth) {
                widestCardWidth = card.getWidth();
            }
        }

        widestCardWidth = Math.min(getWidth(), widestCardWidth);

        LOG.debug("getWidestContextCardWidth - widest card width = " + widestCardWidth, null);
        return widestCardWidth;
    }
}
