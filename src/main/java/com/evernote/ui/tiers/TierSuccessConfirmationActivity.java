/*
 * Shows the welcome screen after a change to the Basic, Plus or Premium tier. createIntent packs
 * the target level, internal SKU, offer code and account into the intent. onCreate reads them
 * back, from the saved state when the activity is recreated, and refresh draws the tier
 * background, texts and an orientation-dependent SVG. refresh also compares the confirmed level
 * with the account's current level: on a mismatch it starts a background refresh thread, otherwise
 * it may send the purchase analytics event. onSaveInstanceState writes the same keys, so a
 * recreated activity shows the same tier.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.AppPreferences2;
import com.evernote.android.font.FontFamily;
import com.evernote.android.permission.PermissionManager;
import com.evernote.billing.BillingUtil;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ViewUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.ToolbarUtils;
import com.obnevio.evertask.R;
import logging.Logger2;
import app.auth.ServiceLevel;

public class TierSuccessConfirmationActivity extends FragmentActivity {

    /**
     * Mismatch details in refresh are logged only when billing is disabled.
     */
    private static final boolean isDebugBuild = !Evernote.isBillingEnabled();

    protected static final Logger2 log = new Logger2(TierSuccessConfirmationActivity.class.getSimpleName(), null);

    private View rootView;

    private ImageView tierImageView;

    private TextView welcomeTextView;

    private TextView explanationTextView;

    private Button getStartedButton;

    private String offerCode;

    /**
     * May be null, as for a Basic selection; it is passed unchanged to the analytics SKU lookup.
     */
    private String internalSku;

    protected ServiceLevel serviceLevel;

    /**
     * Read from the launching intent in onCreate and used by refresh for the window colors and the
     * current service level, so createIntent has to attach it.
     */
    BaseAccount account;

    private boolean isHorizontal;

    /**
     * Image sizes in pixels, converted once when the class loads: 220 by 220 dp in portrait and
     * 350 by 130 dp in landscape.
     */
    private static final int portraitWidth = DisplayUtils.dpToPx(220.0F);

    private static final int portraitHeight = DisplayUtils.dpToPx(220.0F);

    private static final int horizontalWidth = DisplayUtils.dpToPx(350.0F);

    private static final int horizontalHeight = DisplayUtils.dpToPx(130.0F);

    /**
     * The service level goes in as its int value, which onCreate turns back into a level with
     * findByValue, so serviceLevel must be non-null here. The extra keys are the same ones that
     * onCreate and onSaveInstanceState use.
     */
    public static Intent createIntent(Context context, BaseAccount account, ServiceLevel serviceLevel,
                                      @Nullable String internalSku, String offerCode) {
        Intent intent = new Intent(context, TierSuccessConfirmationActivity.class);
        intent.putExtra("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        intent.putExtra("EXTRA_INTERNAL_SKU", internalSku);
        intent.putExtra("EXTRA_OFFER_CODE", offerCode);
        AppComponents.accountManager().attachAccount(intent, account);
        return intent;
    }

    /**
     * mistaken is true only on a first creation, from onCreate with no saved state, and false
     * after a configuration change. On a mismatch it is forwarded to the refresh thread; when the
     * levels match, it decides whether the subscription is tracked. Each call rebuilds every
     * tier-dependent view.
     */
    private void refresh(boolean mistaken) {
        isHorizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        log.debug("refresh - mIsHorizontal = " + isHorizontal, null);

        // The status and window colors follow the account's current service level, which can
        // differ from the level being confirmed.
        ToolbarUtils.setWindowColors(this, getResources().getColor(account.getInfo().getServiceLevelColor()));

        // Stays -1 if the service level matches none of the three cases below.
        int rawResource = -1;
        switch (serviceLevel) {
            case BASIC:
                rootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_basic));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_basic));
                explanationTextView.setText(getResources().getString(R.string.welcome_to_basic_desc));
                rawResource = isHorizontal ? R.raw.tiers_basic_horizontal : R.raw.tiers_basic;
                break;
            case PLUS:
                rootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_plus));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_plus));
                explanationTextView.setText(getResources().getString(R.string.welcome_to_plus_desc,
                        AppPreferences2.AccountLimits.formatUploadLimit(ServiceLevel.PLUS)));
                rawResource = isHorizontal ? R.raw.tiers_plus_horizontal : R.raw.tiers_plus;
                break;
            case PREMIUM:
                rootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_premium));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_premium));
                explanationTextView.setText(getResources().getString(R.string.welcome_to_premium_desc));
                rawResource = isHorizontal ? R.raw.tiers_premium_horizontal : R.raw.tiers_premium;
                break;
        }
        // The size goes with the raw resource picked above: a wide box for the horizontal SVG in
        // landscape, a square one in portrait.
        int imageWidth = isHorizontal ? horizontalWidth : portraitWidth;
        int imageHeight = isHorizontal ? horizontalHeight : portraitHeight;

        SvgBitmapUtil.setSvgImage(tierImageView, rawResource, imageWidth, imageHeight, this);

        // A new listener replaces the previous one on every refresh.
        getStartedButton.setOnClickListener(new GetStartedClickListener(this));

        final ServiceLevel userLevel = account.getInfo().getCurrentServiceLevel();
        // Example: confirming Premium while the account still reports Plus takes the first branch
        // and starts a separate thread with both levels. When both are Premium, the subscription
        // is tracked only on the first creation.
        if (!userLevel.equals(serviceLevel)) {
            if (isDebugBuild) {
                log.debug("refreshSubscriptionInfo - mistach -> serviceLevelOfConfirmation = "
                        + serviceLevel + " != userCurrentLevel = " + userLevel, null);
            }
            // The thread is started on every refresh that finds a mismatch, including after each
            // configuration change.
            Thread refreshThread = new Thread(new SubscriptionRefreshRunnable(this, serviceLevel, userLevel, mistaken));
            refreshThread.start();
        } else {
            log.debug("refreshSubscriptionInfo - everything looks good with service levels!", null);
            if (mistaken) {
                trackSubscription();
            }
        }
    }

    /**
     * Sends an analytics event in the account's category, using the event mapped from internalSku
     * and the offer code.
     */
    protected void trackSubscription() {
        Tracker.trackEvent(Tracker.getAccountCategory(account.getInfo()),
                BillingUtil.getAnalyticsEventForInternalSku(internalSku), offerCode, null);
    }

    @Override
    public void onBackPressed() {
        // Back reports result code 34216 to the caller instead of the default RESULT_CANCELED that
        // finish alone would give.
        setResult(34216);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this instead of recreating the activity only for configuration changes the
        // activity declares it handles; refresh(false) then redraws for the new orientation
        // without tracking again.
        super.onConfigurationChanged(newConfig);
        log.debug("onConfigurationChanged - called", null);
        refresh(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tier_success_confirmation_activity);

        rootView = (View) findViewById(R.id.tier_success_confirmation_root_view);

        tierImageView = (ImageView) findViewById(R.id.tier_image_view);

        welcomeTextView = (TextView) findViewById(R.id.welcome_to_tier_text_view);

        explanationTextView = (TextView) findViewById(R.id.tier_explanation_text_view);

        getStartedButton = (Button) findViewById(R.id.get_started_button);

        Intent intent = getIntent();
        // The account always comes from the intent, even on recreation; only the tier, SKU and
        // offer code go through the saved state.
        account = AppComponents.accountManager().getAccountFromIntent(intent);

        // Restore our state from the saved instance state or the launching Intent.
        Bundle launchBundle;
        // Saved state takes precedence over the intent, so the values written in
        // onSaveInstanceState are used after recreation.
        if (savedInstanceState != null) {
            launchBundle = savedInstanceState;
        } else {
            launchBundle = getIntent().getExtras();
        }
        offerCode = launchBundle.getString("EXTRA_OFFER_CODE");
        internalSku = launchBundle.getString("EXTRA_INTERNAL_SKU");
        int serviceLevelDefaultValue = -1;
        int serviceLevelValue = launchBundle.getInt("EXTRA_SERVICE_LEVEL", serviceLevelDefaultValue);
        // Example: an intent built without createIntent has no level extra, so getInt returns -1
        // and Premium is shown.
        if (serviceLevelValue != serviceLevelDefaultValue) {
            serviceLevel = ServiceLevel.findByValue(serviceLevelValue);
        } else {
            log.warn("onCreate - service level is not defined; defaulting to Premium", null);
            serviceLevel = ServiceLevel.PREMIUM;
        }

        // True only on the first creation, which lets refresh track the subscription once.
        refresh(savedInstanceState == null);

        ViewUtils.setDefaultRoundedBackground(getStartedButton,
                getResources().getColor(R.color.yxcommon_day_ffffff));

        if (savedInstanceState == null) {
            // Track the screen only on the first creation.
            switch (serviceLevel) {
                case BASIC:
                    Tracker.trackScreen("/confirmation/basic");
                    break;
                case PLUS:
                    Tracker.trackScreen("/confirmation/plus");
                    break;
                case PREMIUM:
                    Tracker.trackScreen("/confirmation/premium");
                    break;
            }
        }

        FontFamily fontFamily = FontFamily.ROBOTO_MEDIUM;
        getStartedButton.setTypeface(fontFamily.getTypeface(this));

        // Let the gnome engine know that the user has upgraded.
        GnomeEngine.getInstance().setDidUpgrade(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission manager sees the result before the activity's own handling does.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null check skips the level key instead of dereferencing null; a later onCreate then
        // finds no key and falls back to Premium.
        if (serviceLevel != null) {
            outState.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        }
        outState.putString("EXTRA_OFFER_CODE", offerCode);
        outState.putString("EXTRA_INTERNAL_SKU", internalSku);
    }

}
