/*
 * Builds a dialog in which the user picks a monthly or yearly billing period for a paid tier. The
 * constructor validates its inputs, inflates the layout, fills one row per price option and colors
 * the title and buttons for the tier. It also wires the radio button, Cancel and Next listeners,
 * which are separate package classes that read this dialog's package-visible fields. Yearly starts
 * checked. The caller then sets a SubscriptionPickerListener, since Cancel and Next only talk to
 * it, and can call readjustWidth to size and show the dialog.
 */
package com.evernote.ui.tiers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;
import logging.Logger2;
import app.auth.ServiceLevel;

public class SubscriptionPickerDialog extends Dialog {

    /**
     * Receives the outcome of the picker; both callbacks come from the Cancel and Next button
     * listeners, and neither path dismisses the dialog itself.
     */
    public interface SubscriptionPickerListener {

        /**
         * isMonthlySubscription is true only when the monthly radio button was checked at the
         * moment Next was tapped.
         */
        void onPlanSelected(Price selectedPrice, boolean isMonthlySubscription);

        void onCancelled();

    }

    // -------------------------
    // region Constants and enums
    // -------------------------

    protected static final Logger2 log = new Logger2(SubscriptionPickerDialog.class.getSimpleName(), null);

    // -------------------------
    // endregion
    // -------------------------

    // -------------------------
    // region Fields
    // -------------------------

    private View rootView;

    /**
     * Top strip whose background is rounded and tinted per tier; readjustWidth also resizes it.
     */
    private View titleView;

    private TextView billingCycleTextView;

    private View bottomView;

    private TextView cancelButtonTextView;

    private TextView nextButtonTextView;

    /**
     * Package visible so the click listeners can read and set the radio button states.
     */
    protected PriceOptionViews monthlyOption;

    protected PriceOptionViews yearlyOption;

    protected SubscriptionPickerListener listener;

    /**
     * Set to true only at the very end of a successful constructor; any early return leaves it
     * false and every view field null.
     */
    private boolean initialized;

    // -------------------------
    // endregion
    // -------------------------

    public SubscriptionPickerDialog(Context context, ServiceLevel feature,
                              Price monthlyPrice, Price yearlyPrice) {
        // When any argument is null, the constructor returns right after this call without a
        // content view, so callers need isInitialized before showing the dialog.
        super(context);

        // Guard against invalid parameters in order to fail quickly and cleanly.
        if (context == null) {
            log.warn("init - context is null; aborting and setting mInitializationSuccessful to false", null);
            initialized = false;
            return;
        } else if (feature == null) {
            log.warn("init - feature is null; aborting and setting mInitializationSuccessful to false", null);
            initialized = false;
            return;
        } else if (monthlyPrice == null || yearlyPrice == null) {
            log.warn("init - monthlyPrice and/or yearlyPrice is null; aborting and setting mInitializationSuccessful to false", null);
            initialized = false;
            return;
        }

        // If parameters are valid, initialize everything: view fields, fields, listeners...
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature above has to be requested before setContentView, otherwise Android
        // throws an AndroidRuntimeException.
        setContentView(R.layout.subscription_picker_dialog);

        // Initialize Views.
        rootView = findViewById(R.id.subscription_picker_root_view);
        titleView = findViewById(R.id.subscription_picker_title_view);
        billingCycleTextView = (TextView) findViewById(R.id.choose_billing_cycle_text_view);
        bottomView = findViewById(R.id.subscription_picker_bottom_view);
        // The first row of the layout is the monthly option and the second is the yearly one; only
        // the monthly row gets a free trial view, so yearlyOption.freeTrialTextView stays null.
        monthlyOption = new PriceOptionViews();
        monthlyOption.radioButton = (RadioButton) findViewById(R.id.first_radio_button);
        monthlyOption.pricePerPeriodTextView = (TextView) findViewById(R.id.first_price_per_period_text_view);
        monthlyOption.billedPeriodTextView = (TextView) findViewById(R.id.first_billed_period_text_view);
        monthlyOption.billedWhenTextView = (TextView) findViewById(R.id.first_billed_when_text_view);
        monthlyOption.freeTrialTextView = (TextView) findViewById(R.id.start_free_trial_monthly);
        yearlyOption = new PriceOptionViews();
        yearlyOption.radioButton = (RadioButton) findViewById(R.id.second_radio_button);
        yearlyOption.pricePerPeriodTextView = (TextView) findViewById(R.id.second_price_per_period_text_view);
        yearlyOption.billedPeriodTextView = (TextView) findViewById(R.id.second_billed_period_text_view);
        yearlyOption.billedWhenTextView = (TextView) findViewById(R.id.second_billed_when_text_view);
        cancelButtonTextView = (TextView) findViewById(R.id.cancel_button_text_view);
        nextButtonTextView = (TextView) findViewById(R.id.next_button_text_view);

        // Title text and color depend on the tier.
        Resources resources = context.getResources();
        // Only Plus and Premium get a title text and a tinted top. Any other level keeps the
        // layout's default title and background, although the later color choices treat it like
        // Premium.
        switch (feature) {
            case PLUS:
                billingCycleTextView.setText(resources.getString(R.string.choose_plus_billing_cycle));
                ViewUtils.setTopRoundedBackground(titleView, resources.getColor(R.color.plus_tier_blue),
                        DisplayUtils.dpToPx(4.0F));
                break;
            case PREMIUM:
                billingCycleTextView.setText(resources.getString(R.string.choose_premium_billing_cycle));
                ViewUtils.setTopRoundedBackground(titleView, resources.getColor(R.color.premium_tier_green),
                        DisplayUtils.dpToPx(4.0F));
                break;
            default:
                break;
        }

        // Initialize price options.
        monthlyOption.radioButton.setChecked(false); // Monthly is NOT selected by default!
        // Monthly shows its own price per month and has no savings line, which is why its billed
        // period view is hidden below.
        monthlyOption.pricePerPeriodTextView.setText(context.getString(R.string.per_month_longer,
                monthlyPrice.getPriceString()));
        RelativeLayout.LayoutParams pricePerMonthLayoutParams = (RelativeLayout.LayoutParams) monthlyOption.pricePerPeriodTextView.getLayoutParams();
        // When the billed period text view is hidden, the view should be vertically centered.
        pricePerMonthLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        monthlyOption.pricePerPeriodTextView.setLayoutParams(pricePerMonthLayoutParams);
        monthlyOption.billedWhenTextView.setText(R.string.billed_monthly);
        monthlyOption.billedPeriodTextView.setVisibility(View.GONE);
        // Yearly is shown as a per-month equivalent of the yearly price, with the savings against
        // paying monthly in its billed period line.
        yearlyOption.radioButton.setChecked(true); // Yearly is selected by default.
        yearlyOption.pricePerPeriodTextView.setText(context.getString(R.string.per_month_longer,
                Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)));
        String yearlySavings = Price.getYearlySavings(monthlyPrice, yearlyPrice);
        yearlyOption.billedPeriodTextView.setText(context.getString(R.string.save_money, yearlySavings));
        // The savings text uses the tier's yearly button color; every level other than Plus gets
        // the Premium color.
        if (feature.equals(ServiceLevel.PLUS)) {
            yearlyOption.billedPeriodTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.plus_purchase_button_yearly));
        } else {
            yearlyOption.billedPeriodTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.premium_purchase_button_yearly));
        }
        yearlyOption.billedWhenTextView.setText(R.string.billed_annually);
        yearlyOption.billedPeriodTextView.setVisibility(View.VISIBLE);
        monthlyOption.billedWhenTextView.setVisibility(View.VISIBLE);
        yearlyOption.billedWhenTextView.setVisibility(View.VISIBLE);
        // One shared listener serves both buttons and decides by comparing the clicked view with
        // each one.
        BillingCycleClickListener billingCycleClickListener = new BillingCycleClickListener(this);
        monthlyOption.radioButton.setOnClickListener(billingCycleClickListener);
        yearlyOption.radioButton.setOnClickListener(billingCycleClickListener);

        // Initialize other view fields common to all plans.
        ViewUtils.setPartialRoundedBackground(bottomView, resources.getColor(R.color.white),
                DisplayUtils.dpToPx(4.0F), false, false, true, true);

        // Initialize behavior for Cancel, Next, and dismissing.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With the transparent window background set just above, only the rounded title and bottom
        // views show. Tapping outside goes through Dialog's own cancel path rather than
        // CancelClickListener, so this code does not call onCancelled in that case.
        setCanceledOnTouchOutside(true); // Closes when tapping outside.
        cancelButtonTextView.setOnClickListener(new CancelClickListener(this));
        // Note the argument order, yearly then monthly, which matches NextClickListener's
        // constructor.
        nextButtonTextView.setOnClickListener(new NextClickListener(this, yearlyPrice, monthlyPrice));

        // Time to apply tier colors.
        if (feature.equals(ServiceLevel.PLUS)) {
            // Cancel and Next share the tier color; any level other than Plus gets the Premium
            // color.
            cancelButtonTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.plus_purchase_button_yearly));
            nextButtonTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.plus_purchase_button_yearly));
        } else {
            cancelButtonTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.premium_purchase_button_yearly));
            nextButtonTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.premium_purchase_button_yearly));
        }

        // The free trial copy is not shown in the picker.
        monthlyOption.freeTrialTextView.setVisibility(View.GONE);

        // Reached only when every argument was non-null and all view setup above completed.
        initialized = true;
    }

    // -------------------------
    // region Public methods
    // -------------------------

    public void setBillingCycleTitle(@StringRes int titleResId) {
        // The null check covers a dialog whose constructor returned early; the call then does
        // nothing.
        if (billingCycleTextView != null) {
            billingCycleTextView.setText(titleResId);
        }
    }

    public void setBillingCycleTitle(String title) {
        if (billingCycleTextView != null) {
            billingCycleTextView.setText(title);
        }
    }

    /**
     * Needs to be called before the user can tap Cancel or Next, because both read this field at
     * tap time and do nothing when it is null.
     */
    public void setSubscriptionPickerListener(SubscriptionPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Narrows the title and bottom views to 96% of the screen width when the screen is no wider
     * than the dialog's width dimension, then shows the dialog. Example: a 720 px screen against a
     * 900 px dimension gives (int) 691.2 = 691 px. On wider screens the layout widths are left as
     * they are. show() runs in every case, even when the views are missing.
     */
    public void readjustWidth(Activity activity) {
        int scaledScreenWidth = DisplayUtils.getScreenWidth();
        float maxWidth = activity.getResources().getDimension(R.dimen.subscription_picker_dialog_width);
        if (scaledScreenWidth <= maxWidth) {
            int width = (int) (scaledScreenWidth * 0.96);
            if (titleView == null || bottomView == null) {
                log.error("readjustWidth - mSubscriptionTitleView and/or mBottomView is null; aborting!", null);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(layoutParams);
                bottomView.setLayoutParams(layoutParams);
            }
        }
        show();
    }

    // -------------------------
    // endregion
    // -------------------------

    // -------------------------
    // region Getters
    // -------------------------

    public boolean isInitialized() {
        // False when the constructor rejected a null argument, in which case no layout or views
        // were set up.
        return initialized;
    }

    // -------------------------
    // endregion
    // -------------------------

    // -------------------------
    // region Inner classes
    // -------------------------

    class PriceOptionViews {

        /**
         * The radio button that BillingCycleClickListener compares against and that
         * NextClickListener reads.
         */
        RadioButton radioButton;

        TextView pricePerPeriodTextView;

        TextView billedPeriodTextView;

        TextView billedWhenTextView;

        TextView freeTrialTextView;

    }

    // -------------------------
    // endregion
    // -------------------------

}
