/*
 * Handles acceptance of the custom-template upsell: it opens the tier carousel at the PRO level
 * with a promotion code, then records the accept click.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.AppComponents;

import app.auth.ServiceLevel;
import paywall.PayWallDiscountUtils;

class CreateTemplateUpsellRunnable implements Runnable {
    final CeNoteFragment fragment;

    CreateTemplateUpsellRunnable(CeNoteFragment CeNoteFragment) {
        this.fragment = CeNoteFragment;
    }

    @Override
    public void run() {
        BaseAccount account = AppComponents.accountManager().getAccount();
        ServiceLevel level = ServiceLevel.PRO;

        // Without an activity no carousel is started, but the click is still tracked below.
        if (fragment.mActivity != null) {
            String discountCode = PayWallDiscountUtils.getPromotionCode("paywall_discount_templates");

            // TextUtils.isEmpty covers both null and "", so either one falls back to the fixed
            // code.
            if (TextUtils.isEmpty(discountCode)) {
                discountCode = "save_as_custom_template";
            }

            Intent intent = TierCarouselActivity.createLaunchIntent(account, fragment.mActivity, true, level, discountCode);
            fragment.mActivity.startActivity(intent);
        }

        Tracker.trackEventWithExtra("templates", "click_accept_upsell", "create_custom_template", null);
    }
}
