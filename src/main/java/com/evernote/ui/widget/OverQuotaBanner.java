/*
 * Specializes the upsell banner for an account that has reached its upload quota. The caller
 * supplies a dismiss listener and, optionally, a tracking tag. buildBanner adds the quota image.
 * Premium accounts get a title with the PRO upload limit and a body chosen by the remaining-days
 * count; other accounts get fixed quota-reached text. The tracking tag prefers a non-empty paywall
 * coupon code, then the override, then a default.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences2;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.BillingUtils;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;

import services.ServiceLocator.ViewModelLocatorHolder;

import paywall.PayWallDiscountUtils;

public class OverQuotaBanner<T extends BetterFragmentActivity> extends BaseUpsellBanner<T> {

    private final PluralFormatter pluralsFormatter;

    private String overrideTrackingTag = null;

    OverQuotaBanner(T context, EvernoteFragment fragment, ViewGroup container, boolean premium, EvernoteBanner.DismissListener dismissListener, String overrideTrackingTag) {
        super(context, fragment, container, premium);
        // Set after super so that buildBanner passes it to the banner, where the base dismiss path
        // calls it.
        this.dismissListener = dismissListener;
        this.overrideTrackingTag = overrideTrackingTag;
        // The formatter is fetched through the locator for this context and used only for the
        // premium body.
        pluralsFormatter = ViewModelLocatorHolder.INSTANCE.get(context, PluralFormatterProvider.class).getFormatter();
    }

    @Override
    @Nullable
    public EvernoteBanner buildBanner() {
        EvernoteBanner banner = super.buildBanner();
        if (banner == null) {
            return null;
        }
        Resources res = this.activity.getResources();
        banner.setImage(R.drawable.vd_quota_upload_limit);
        if (this.premium) {
            // The title always shows the PRO-level limit, whatever the account's actual service
            // level.
            banner.setTitle(res.getString(R.string.premium_quota_reached_alert_title, AppPreferences2.AccountLimits.formatUploadLimit(ServiceLevel.PRO)));
            final int remainingDays = BillingUtils.getRemainingDays(this.activity.getAccount());
            final String body;
            // Zero remaining days selects the reset-time text with the plan label. Any other
            // count, e.g. 3, becomes the N argument of the plural message, so the wording follows
            // the count.
            if (remainingDays == 0) {
                body = String.format(res.getString(R.string.premium_quota_alert_with_reset_time), BillingUtils.getPlanLabel(activity, activity.getAccount().getInfo()));
            } else {
                body = pluralsFormatter.format(R.string.plural_premium_quota_reached_alert_msg, "N", Integer.toString(remainingDays));
            }
            banner.setDescription(body);
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            banner.setTitle(res.getString(R.string.quota_reached_title));
            banner.setDescription(res.getString(R.string.quota_reached_detailed));
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
        return banner;
    }

    @Override
    protected String getTrackingTag() {
        // Precedence is coupon code, then override, then default. For example, with no override
        // and an empty coupon the result is ctxt_overquota_banner_exceeded, and with coupon "X"
        // the result is X even if an override was given.
        String trackingTag = overrideTrackingTag == null ? "ctxt_overquota_banner_exceeded" : overrideTrackingTag;
        String couponCode = PayWallDiscountUtils.getPromotionCode("paywall_discount_quota");
        if (!TextUtils.isEmpty(couponCode)) {
            trackingTag = couponCode;
        }
        return trackingTag;
    }
}
