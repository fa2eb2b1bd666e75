/*
 * Card view that summarizes a paid tier with an SVG image, a name, a description, a price and a
 * select button. prepareForServiceLevel has to run first, once the layout's children exist,
 * because it binds every child view field that the other methods dereference. It leaves the price
 * and the select button hidden. addMonthlyPrice then reveals the price together with the button,
 * while showLearnMore reveals only the button, relabelled as Learn more.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;
import logging.Logger2;
import app.auth.ServiceLevel;

public class TierSummaryListItem extends LinearLayout {

    protected static final Logger2 log = new Logger2(TierSummaryListItem.class.getSimpleName(), null);

    // -------------------------
    // region Fields
    // -------------------------

    private SvgImageView tierImageView;

    private TextView tierNameTextView;

    private TextView tierDescriptionTextView;

    private TextView tierPriceTextView;

    private View selectTierView;

    private TextView selectTierTextView;

    // -------------------------
    // endregion
    // -------------------------

    public TierSummaryListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TierSummaryListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierSummaryListItem(Context context) {
        super(context);
    }

    // -------------------------
    // region Public methods
    // -------------------------

    public void addMonthlyPrice(Context context, Price price) {
        // A null context only logs an error and leaves the price and button as they were.
        if (context != null) {
            String priceDescription = context.getString(R.string.per_month, price.getPriceString());
            tierPriceTextView.setText(priceDescription);
            tierPriceTextView.setVisibility(VISIBLE);
            selectTierView.setVisibility(VISIBLE);
            selectTierTextView.setVisibility(VISIBLE);
        } else {
            log.error("addMonthlyPrice - context and/or monthlyPlusPrice is null; aborting!", null);
        }
    }

    public void prepareForServiceLevel(Context context, ServiceLevel level) throws Exception {
        // Basic is rejected with a RuntimeException before any view is bound; the default branch
        // draws every other level except Plus as Premium.
        if (ServiceLevel.BASIC.equals(level)) {
            throw new RuntimeException("prepareForServiceLevel does not support ServiceLevel.BASIC");
        }

        // Initialize view fields.
        tierImageView = (SvgImageView) findViewById(R.id.tier_image_view);
        // These lookups search this view's children, so the layout must already be inflated into
        // this item.
        tierNameTextView = (TextView) findViewById(R.id.tier_name_text_view);
        tierDescriptionTextView = (TextView) findViewById(R.id.tier_description_text_view);
        tierPriceTextView = (TextView) findViewById(R.id.tier_price_text_view);
        selectTierView = findViewById(R.id.select_tier_view);
        selectTierTextView = (TextView) findViewById(R.id.select_tier_text_view);

        // Initialize display fields based on the tier, except the price.
        Resources resources = context.getResources();
        // Each branch of the switch assigns colorRes, which the compiler requires before it is
        // used below.
        int colorRes;
        switch (level) {
            case PLUS:
                tierNameTextView.setText(context.getString(R.string.plus));
                tierDescriptionTextView.setText(resources.getString(R.string.plus_description_gnome));
                selectTierTextView.setText(context.getString(R.string.get_plus));
                tierImageView.setRawResourceId(R.raw.il_tier_plus);
                colorRes = R.color.plus_purchase_button_yearly;
                break;
            case PREMIUM:
            default:
                tierNameTextView.setText(context.getString(R.string.premium));
                tierDescriptionTextView.setText(resources.getString(R.string.premium_description_gnome));
                selectTierTextView.setText(context.getString(R.string.go_premium));
                tierImageView.setRawResourceId(R.raw.il_tier_premium);
                colorRes = R.color.premium_purchase_button_yearly;
                break;
        }

        // Initialize the colors of the fields just initialized above, based on the tier.
        tierNameTextView.setTextColor(resources.getColor(colorRes));
        // One tier color tints the name, the select button background, the price and the image
        // background.
        ViewUtils.setDefaultRoundedBackground(selectTierView, resources.getColor(colorRes));
        tierPriceTextView.setTextColor(resources.getColor(colorRes));
        ViewUtils.setPartialRoundedBackground(tierImageView, resources.getColor(colorRes),
                DisplayUtils.dpToPx(3.0F), true, false, false, true);

        // Set the right settings for ALL the fields.
        ViewUtils.setRoundedBackground(this, resources.getColor(R.color.yxcommon_day_ffffff),
                DisplayUtils.dpToPx(3.0F));
        // The price and the select button start hidden and stay that way until addMonthlyPrice or
        // showLearnMore is called.
        tierPriceTextView.setVisibility(GONE);
        selectTierView.setVisibility(GONE);
        selectTierTextView.setVisibility(GONE);
    }

    /**
     * Only the select button gets this listener; the call throws a NullPointerException if
     * prepareForServiceLevel has not yet bound selectTierView.
     */
    public void setOnPurchaseClickListener(OnClickListener listener) {
        selectTierView.setOnClickListener(listener);
    }

    /**
     * Used when no price is shown: the price line is hidden and the same select button is
     * relabelled, so any listener already set on it still applies.
     */
    public void showLearnMore(Context context) {
        tierPriceTextView.setVisibility(GONE);
        selectTierTextView.setText(context.getString(R.string.learn_more));
        selectTierView.setVisibility(VISIBLE);
        selectTierTextView.setVisibility(VISIBLE);
    }

    // -------------------------
    // endregion
    // -------------------------

}
