/*
 * Shows an upgrade paywall when the user hits a space-count or shared-space-count limit, or just a
 * toast when the account cannot upgrade. The static start method picks between the two. onCreate
 * resolves a PayWallInfo from the intent, logs a page view and fills the logo, title, subtitle and
 * button text from that info's resource ids. Tapping upgrade opens the tier carousel with the
 * info's offer code and logs a click event under the same label as the page view.
 */
package com.evernote.ui.cooperation.paywall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.auth.ServiceLevel;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

/**
 * Holds the views bound in onCreate and the paywall content they display.
 */
public class CooperationSpacePaywallActivity extends EvernoteActivity implements View.OnClickListener {

    private ImageView logoView;
    private TextView titleView;
    private TextView subtitleView;
    private View upgradeBtn;
    private TextView upgradeBtnTitleView;
    /**
     * Keeps this default when the intent carries only "pay_wall_key", so tracking then uses the
     * Space_Number labels.
     */
    private PayWallType payWallType = PayWallType.PAY_WALL_TYPE_SPACE_COUNT;
    private PayWallInfo paywallInfo;

    /**
     * Passing -1 as toastStringRes asks for the default toast of the given type, used only when
     * the current account cannot upgrade.
     */
    public static void start(Context context, PayWallType payWallType, int toastStringRes) {
        if (AppComponents.accountManager().getCurrentAccount().getInfo().canUpgrade()) {
            Intent intent = new Intent(context, CooperationSpacePaywallActivity.class);
            intent.putExtra("pay_wall_type", payWallType);
            context.startActivity(intent);
        } else {
            // For example, SHARED_SPACE_COUNT with -1 becomes the shared-space premium toast; a
            // null type matches neither branch and keeps -1.
            if (toastStringRes == -1) {
                if (payWallType == PayWallType.PAY_WALL_TYPE_SPACE_COUNT) {
                    toastStringRes = R.string.co_space_pay_wall_space_count_toast_for_premium;
                } else if (payWallType == PayWallType.PAY_WALL_TYPE_SHARED_SPACE_COUNT){
                    toastStringRes = R.string.co_space_pay_wall_shared_space_toast_for_premium;
                }
            }

            // No message could be chosen, so nothing is shown.
            if (toastStringRes == -1) {
                return;
            }

            ToastUtils.showShortMessage(toastStringRes);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upgrade_btn) {
            // Targets the PRO level and passes the offer code of the info loaded in onCreate,
            // which is non-null because onCreate finishes otherwise.
            Intent intent = NewTierCarouselActivity.buildLaunchIntent(getAccount(), this, true, ServiceLevel.PRO, paywallInfo.mOfferCode);
            startActivity(intent);
            if (payWallType == PayWallType.PAY_WALL_TYPE_SPACE_COUNT) {
                Tracker.trackEvent("SPACE", "Space_Number_Paywall", "Click_Upgrade_Account", null);
            } else {
                Tracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "Click_Upgrade_Account", null);
            }
        }
    }

    public void onCloseClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cooperation_space_paywall_layout);
        // A complete PayWallInfo under "pay_wall_key" takes priority over building one from
        // "pay_wall_type".
        if (getIntent().hasExtra("pay_wall_key")) {
            paywallInfo = (PayWallInfo) getIntent().getSerializableExtra("pay_wall_key");
        } else if (getIntent().hasExtra("pay_wall_type")) {
            payWallType = (PayWallType) getIntent().getSerializableExtra("pay_wall_type");
            paywallInfo = PayWallInfo.getVelviTraPaywallInfoByType(payWallType);
        }
        // Neither extra, or no match for the type, leaves nothing to show, so the screen closes
        // before any view is touched.
        if (paywallInfo == null) {
            finish();
            return;
        }
        if (payWallType == PayWallType.PAY_WALL_TYPE_SPACE_COUNT) {
            Tracker.trackEvent("SPACE", "Space_Number_Paywall", "ShowPage", null);
        } else {
            Tracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "ShowPage", null);
        }
        logoView = findViewById(R.id.pay_wall_logo);
        titleView = findViewById(R.id.pay_wall_title);
        subtitleView = findViewById(R.id.pay_wall_subtitle);
        upgradeBtn = findViewById(R.id.upgrade_btn);
        upgradeBtnTitleView = findViewById(R.id.upgrade_btn_title);
        logoView.setImageResource(paywallInfo.mPayWallIconRes);
        titleView.setText(paywallInfo.mTitle);
        subtitleView.setText(paywallInfo.mSubTitle);
        upgradeBtnTitleView.setText(paywallInfo.mUpgradeBtnTxt);
        upgradeBtn.setOnClickListener(this);
    }
}
