/*
 * Shows a reminder dialog for a user who picked a Plus or Premium plan without upgrading. The plan
 * is read from the "latest_selected_promotion_id" preference. onCreate loads that key, reports the
 * matching promotion as shown, tracks an impression and wires the two buttons. onStart subscribes
 * to price updates from the billing fragment and styles the dialog for Plus or Premium, finishing
 * if the key is neither. The upgrade button maps the key to a SKU and buys it through the billing
 * fragment once its price has arrived, otherwise it opens the tier carousel. onStop drops the
 * price subscription and, when the activity is finishing, marks the card DISMISSED.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.AppPreferences2;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;
import logging.Logger2;
import app.promotion.PromotionManager;
import model.PromotionStatus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import functionutils.RxDefaults;
import rxschedulers.IoSchedulers;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubscriptionReminderDialogActivity extends BetterFragmentActivity {
    protected static final Logger2 LOGGER =
            Logger2.forClass(SubscriptionReminderDialogActivity.class);

    private BillingFragmentInterface billingFragment;
    private Map<String, Price> prices;
    private Disposable priceSubscription;
    private FrameLayout dialogCover;
    private ImageView dialogCoverImage;
    /**
     * The initial value is replaced in onCreate by the stored preference, which is an empty string
     * when unset.
     */
    protected String selectedPlanKey = "selected_plus_mo";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the billing fragment when one exists.
        super.onActivityResult(requestCode, resultCode, data);
        if (billingFragment != null) {
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_reminder_dialog);

        dialogCover = (FrameLayout) findViewById(R.id.dialog_cover);
        dialogCoverImage = (ImageView) findViewById(R.id.dialog_cover_image);
        TextView infoBtn = (TextView) findViewById(R.id.info_button);

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTierCarousel();
            }
        });

        String tieredSKU = "ctxt_cartabandon_dialog_plus";
        // The billing fragment may be null, so onActivityResult, onStart and startPurchase each
        // check it before use.
        this.billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, null, tieredSKU);

        this.selectedPlanKey = AppPreferences2.getStringValue("latest_selected_promotion_id", "");
        String promotionId = null;
        // If the key is neither a Plus nor a Premium promotion, nothing is reported as shown, and
        // onStart later finishes the activity.
        if (PromotionManager.isPlusPromotion(selectedPlanKey)) {
            promotionId = "msg_cartAbandon_plus_mobile";
        } else if (PromotionManager.isPremiumPromotion(selectedPlanKey)) {
            promotionId = "msg_cartAbandon_premium_mobile";
        }
        if (promotionId != null) {
            PromotionManager.notifyPromotionsShown(getAccount(), Collections.singletonList(promotionId), mPromotionsShownListener);
        }
        // Any key that is not Plus is tracked with the premium label.
        Tracker.trackEvent(
                "upgrade_basic",
                "saw_upsell",
                PromotionManager.isPlusPromotion(selectedPlanKey) ? "ctxt_cartabandon_dialog_plus" : "ctxt_cartabandon_dialog_premium");

        View.OnClickListener onNegativeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("upgrade_basic",
                        "set_reminder",
                        PromotionManager.isPlusPromotion(selectedPlanKey) ?
                                "ctxt_cartabandon_dialog_plus" : "ctxt_cartabandon_dialog_premium");
                // Finishing here makes onStop see isFinishing and mark the card DISMISSED.
                finish();
            }
        };

        setTextAndShow(R.id.negative_button, getString(R.string.card_not_now));
        findViewById(R.id.negative_button).setOnClickListener(onNegativeClick);

        View.OnClickListener onPositiveClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("upgrade_basic",
                        "accepted_upsell",
                        PromotionManager.isPlusPromotion(selectedPlanKey) ?
                                "ctxt_cartabandon_dialog_plus" : "ctxt_cartabandon_dialog_premium");

                startPurchase();
            }
        };

        setTextAndShow(R.id.positive_button, getString(R.string.upgrade));
        findViewById(R.id.positive_button).setOnClickListener(onPositiveClick);
    }
    protected void launchTierCarousel()  {
        Intent carouselIntent;
        if (PromotionManager.isPlusPromotion(selectedPlanKey)) {
            carouselIntent = TierCarouselActivity.createLaunchIntent(getAccount(), this, true, ServiceLevel.PLUS, "ctxt_cartabandon_dialog_plus");
        } else {
            carouselIntent = TierCarouselActivity
                    .createLaunchIntent(getAccount(), this, true, ServiceLevel.PREMIUM, "ctxt_cartabandon_dialog_premium");
        }
        startActivity(carouselIntent);
    }

    protected void startPurchase() {
        String sku = null;
        // Only these four keys give a SKU, for example "selected_premium_yr" becomes
        // "premium_1year"; any other key leaves sku null.
        switch (selectedPlanKey) {
            case "selected_plus_mo":
                sku = "plus_1mon";
                break;
            case "selected_premium_mo":
                sku = "premium_1mon";
                break;
            case "selected_plus_yr":
                sku = "plus_1year";
                break;
            case "selected_premium_yr":
                sku = "premium_1year";
                break;
        }

        // The purchase needs a billing fragment, a loaded price map and a SKU that map contains.
        // For example, a tap before the first price event has arrived finds prices null and opens
        // the carousel instead.
        if (billingFragment == null || prices == null || sku == null || !prices.containsKey(sku)) {
            launchTierCarousel();
        } else {
            billingFragment.purchaseItem(sku, this);
        }
    }

    /**
     * Both callbacks only log, so a failure to report the promotion does not change the dialog.
     */
    private PromotionManager.PromotionsShownCallback mPromotionsShownListener = new PromotionManager.PromotionsShownCallback() {
        @Override
        public void onSuccess(List<PromotionStatus> promotionStatusList) {
            LOGGER.info("mPromotionsShownInterface/promotionShownSucceeded - called", null);
        }
        @Override
        public void onFailure() {
            LOGGER.error("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
        }
    };

    protected void setTextAndShow(int id, CharSequence text) {
        // The view with the given id must be a TextView, because the cast below assumes it.
        final View textView = findViewById(id);
        ((TextView) textView).setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (billingFragment != null) {
            // Prices load on the IO scheduler and arrive on the main thread, so prices is written
            // on the same thread that the click handler reads it from.
            this.priceSubscription = billingFragment.observePriceEvents()
                .subscribeOn(IoSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
                        @Override
                        public void accept(final Map<String, Price> pricesUpdate) throws Exception {
                            prices = pricesUpdate;
                        }
                    },
                        RxDefaults.DEFAULT_ERROR_CONSUMER,
                        RxDefaults.EMPTY_ACTION,
                        RxDefaults.emptyConsumer());
        }

        final ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) dialogCoverImage.getLayoutParams();
        // Plus wins when both checks could match, and a key that is neither finishes the activity
        // without styling.
        if (PromotionManager.isPlusPromotion(selectedPlanKey)) {
            setTextAndShow(R.id.title, getString(
                    R.string.subscription_reminder_dialog_title_plus));
            dialogCover.setBackgroundColor(getResources().getColor(R.color.plus_tier_blue));
            setTextAndShow(R.id.message, getString(
                    R.string.plus_description_gnome));

            dialogCoverImage.setImageResource(R.drawable.vd_tiers_plus_horizontal);
            // Dimension values come back as floats in pixels and are truncated to int.
            params.width = (int) getResources().getDimension(
                    R.dimen.subscription_reminder_dialog_cover_image_width_plus);
            params.height = (int) getResources().getDimension(
                    R.dimen.subscription_reminder_dialog_cover_image_height);
            dialogCoverImage.setLayoutParams(params);

        } else  if (PromotionManager.isPremiumPromotion(selectedPlanKey)){
            setTextAndShow(R.id.title, getString(
                    R.string.subscription_reminder_dialog_title_premium));
            dialogCover.setBackgroundColor(getResources().getColor(R.color.new_evernote_green));
            setTextAndShow(R.id.message, getString(
                    R.string.premium_description_gnome));

            dialogCoverImage.setImageResource(R.drawable.vd_tiers_premium_horizontal);
            params.width = (int) getResources().getDimension(
                    R.dimen.subscription_reminder_dialog_cover_image_width_premium);
            params.height = (int) getResources().getDimension(
                    R.dimen.subscription_reminder_dialog_cover_image_height_premium);
            params.setMargins(0, 0, 0, 0);
        } else {
            // The activity finishes without styling because it has no plan to describe.
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing here pairs with the subscribe in onStart, so each start creates exactly one
        // live subscription.
        if (priceSubscription != null) {
            priceSubscription.dispose();
            priceSubscription = null;
        }

        // isFinishing separates a real close from going to the background, so only a close sets
        // DISMISSED.
        if (isFinishing()) {
            MessageManager.getInstance().setState(MessageTypes.CardCategory.SUBSCRIPTION_REMINDER_DIALOG,
                    MessageTypes.CardState.DISMISSED);
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "SubscriptionReminderDialogActivity";
    }
}
