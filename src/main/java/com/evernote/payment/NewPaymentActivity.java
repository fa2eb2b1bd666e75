/*
 * Hosts the checkout screen for a chosen service level: it reads the launch intent, trims the
 * offer code and hands everything to NewPaymentFragment as arguments. The serviceLevel field set
 * in createFragment drives the toolbar colours and title and the checkout tracking event in
 * onCreate. Lifecycle callbacks flag the purchase screen to GnomeEngine while started, let
 * PaymentManager re-check a payment on resume or on a cancelled result, and revoke incentives on
 * back press.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.auth.ServiceLevel;

import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.TierData;
import com.evernote.util.DrawableUtils;
import com.obnevio.evertask.R;

public class NewPaymentActivity extends EvernoteFragmentActivity {

    /**
     * Both come from the intent and are passed to revokeIncentives when the user backs out.
     */
    protected boolean revokeIncentive;
    protected String activityCode;
    public static final int DEFAULT_VALUE = 0;
    private ServiceLevel serviceLevel;
    private String offerCode;
    private String paymentMethod;
    private ServiceLevelSkuData skuData;
    private TierData tierData;

    @Override
    public EvernoteFragment createFragment() {
        String code = null;
        Intent intent = getIntent();
        serviceLevel = (ServiceLevel) intent.getSerializableExtra("servicelevel");
        code = intent.getStringExtra("paymentOfferCode");
        // Only codes ending in a known suffix are kept, with the suffix and the one character
        // before it cut off. For "abc_2up", 2up is at index 4, so substring(0, 3) gives "abc". Any
        // other non-empty code becomes empty, while null or empty stays as is.
        if (!TextUtils.isEmpty(code)) {
            if (code.endsWith("2up")) {
                code = code.substring(0, code.indexOf("2up") - 1);
            } else if (code.endsWith("sequential_carousel")) {
                code = code.substring(0, code.indexOf("sequential_carousel") - 1);
            } else {
                code = "";
            }
        }
        offerCode = code;
        paymentMethod = intent.getStringExtra("paymentMethod");
        // SKU and tier data parcels are forwarded unchanged in the fragment arguments under the
        // same keys.
        skuData = intent.getParcelableExtra("paymentData");
        tierData = intent.getParcelableExtra("tierData");
        // revokeIncentive defaults to false when the extra is missing.
        revokeIncentive = intent.getBooleanExtra("revokeIncentive", false);
        activityCode = intent.getStringExtra("activityCode");
        NewPaymentFragment paymentWithAliFragment = new NewPaymentFragment();
        Bundle args = new Bundle();
        args.putString("paymentOfferCode", offerCode);
        args.putSerializable("servicelevel", serviceLevel);
        args.putString("paymentMethod", paymentMethod);
        args.putParcelable("paymentData", skuData);
        args.putParcelable("tierData", tierData);
        paymentWithAliFragment.setArguments(args);
        return paymentWithAliFragment;
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.payment_toolbar);
        TextView title = (TextView) findViewById(R.id.payment_toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Depends on serviceLevel, which stays null until createFragment runs. Any other level,
        // including null, leaves only the back icon set.
        if (serviceLevel == ServiceLevel.PLUS) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_plus_title_color));
            title.setText(R.string.yx_plus_account_title);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_premium_title_color));
            title.setText(R.string.yx_premium_account_title);
        }else if (serviceLevel == ServiceLevel.PRO) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.pro_tier_ship_gray_alpha));
            title.setTextColor(getResources().getColor(R.color.pro_light_gold));
            title.setText(R.string.yx_pro_account_title);
            // For PRO the back icon is tinted gold and set again so the toolbar shows the tinted
            // drawable.
            Drawable back = toolbar.getNavigationIcon();
            DrawableUtils.applyColorFilter(back, getResources().getColor(R.color.pro_light_gold), false);
            toolbar.setNavigationIcon(back);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for request code 1006 is handled; other results are ignored.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1006) {
            PaymentManager payman = PaymentManager.getInstance(getAccount().getInfo());
            payman.onPaymentCanceled();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so incentives are revoked as the screen closes.
        NewTierCarouselActivity.revokeIncentives(revokeIncentive, activityCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initToolbar();
        // One checkout-shown event is sent per known service level; other levels send none.
        if (serviceLevel == ServiceLevel.PLUS) {
            Tracker.trackEvent("cashier", "show_checkout_plus", "android", null);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            Tracker.trackEvent("cashier", "show_checkout_premium", "android", null);
        }else if (serviceLevel == ServiceLevel.PRO) {
            Tracker.trackEvent("cashier", "show_checkout_professional", "android", null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onStart, so the engine sees the purchase screen as showing only between
        // onStart and onPause.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, PaymentManager is asked whether a
        // pending payment needs checking.
        if (PaymentManager.getInstance(getAccount().getInfo()).needsResumeCheck()) {
            PaymentManager.getInstance(getAccount().getInfo()).performResumeCheck();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        GnomeEngine.getInstance().setOnPurchaseScreen(true);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
