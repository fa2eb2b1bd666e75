package com.evernote.ui;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import java.util.ArrayList;
import java.util.List;

import app.auth.ServiceLevel;
import app.tsd.TsdVariation;

/**
 * The tier carousel screen as the upsell flows open it: the intent builders and extras that
 * choose the first tier, the offer code and the highlighted feature, and listeners that follow the
 * animated switch between tiers.
 */
public class TierCarouselActivity extends NewTierCarouselActivity {

    /**
     * Screens at most this wide show the carousel without titles and descriptions.
     */
    public static int carouselMaxWidthPx = SCREEN_WIDTH_THRESHOLD;

    /**
     * Told at each step of the animated switch to another tier.
     */
    public interface TransitionListener {
        void onTransitionStep(boolean upgrading);
    }

    /**
     * The carousel shown over an opaque window.
     */
    public static class TierCarouselOpaqueActivity extends TierCarouselActivity {
    }

    private final List<TransitionListener> transitionListeners = new ArrayList<>();

    public void addTransitionListener(TransitionListener listener) {
        transitionListeners.add(listener);
    }

    @Override
    public void animateToTier(final ServiceLevel level) {
        ServiceLevel current = getAccount().info().getServiceLevel();
        boolean upgrading = current == null || level.getValue() > current.getValue();
        for (TransitionListener listener : new ArrayList<>(transitionListeners)) {
            listener.onTransitionStep(upgrading);
        }
        super.animateToTier(level);
    }

    @Override
    protected void onDestroy() {
        transitionListeners.clear();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- intents

    /**
     * @param fromChoiceScreen whether the user came from the plan choice screen
     * @param minSvc           the tier to open on, or null for the account's own
     * @param offerCode        the commerce offer code the purchase is tracked under
     */
    public static Intent createLaunchIntent(BaseAccount account, Context context, boolean fromChoiceScreen,
                                            @Nullable ServiceLevel minSvc, String offerCode) {
        return buildIntent(TierCarouselActivity.class, account, context, fromChoiceScreen, minSvc, offerCode);
    }

    public static Intent createIntent(BaseAccount account, Context context, boolean fromChoiceScreen,
                                      @Nullable ServiceLevel minSvc, String offerCode) {
        return createLaunchIntent(account, context, fromChoiceScreen, minSvc, offerCode);
    }

    public static Intent newIntent(BaseAccount account, Context context, boolean fromChoiceScreen,
                                   @Nullable ServiceLevel minSvc, String offerCode) {
        return createLaunchIntent(account, context, fromChoiceScreen, minSvc, offerCode);
    }

    public static Intent createTierIntent(BaseAccount account, Context context, boolean fromChoiceScreen,
                                          @Nullable ServiceLevel minSvc, String offerCode) {
        return createLaunchIntent(account, context, fromChoiceScreen, minSvc, offerCode);
    }

    static Intent buildIntent(Class<?> target, @Nullable BaseAccount account, Context context, boolean fromChoiceScreen,
                              @Nullable ServiceLevel minSvc, String offerCode) {
        Intent intent = new Intent(context, target);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("extra_from_choice_screen", fromChoiceScreen);
        if (minSvc != null) {
            // The carousel counts positions from 0; service levels start at Basic = 1.
            intent.putExtra("extra_start_in", minSvc.getValue() - 1);
        }
        setOfferCode(intent, offerCode);
        if (account != null) {
            AppComponents.accountManager().addAccountExtraToIntent(intent, account);
        }
        return intent;
    }

    public static void addHighlightedFeatureToIntent(Intent intent, String feature) {
        if (intent == null) {
            return;
        }
        addHighlightedFeature(intent, feature);
    }

    public static void addFromChoiceScreenToIntent(Intent intent) {
        intent.putExtra("extra_from_choice_screen", true);
    }

    public static void setOfferCode(Intent intent, String offerCode) {
        intent.putExtra("extra_commerce_offer_code", offerCode);
    }

    /**
     * The variation of the tier screen that is offered to this account for the offer code; the
     * carousel offers every variation as asked.
     */
    public static TsdVariation resolveTsdVariation(AppAccountInfo info, TsdVariation variation, String offerCode) {
        return variation;
    }
}
