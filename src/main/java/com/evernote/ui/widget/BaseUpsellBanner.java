/*
 * Builds the shared part of an upsell banner shown when an account reaches a limit. The
 * constructor captures the account info and decides whether the user counts as premium.
 * buildBanner then creates and styles an EvernoteBanner for the given container, and subclasses
 * add their title, description and image after calling it. One click listener reacts to the
 * clicked view's id. For the positive button, premium users get a learn-more page and others get
 * the tier carousel. The secondary and dismiss buttons hide and empty the container. The dismiss
 * path reads the banner field that buildBanner writes, so buildBanner must run before any click.
 */
package com.evernote.ui.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.PreferenceHelper;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;

import logging.Logger2;

import paywall.PayWallDiscountUtils;

import app.util4.ExceptionUtils;

public abstract class BaseUpsellBanner<T extends BetterFragmentActivity> {
    protected static final Logger2 LOG = Logger2.getLogger(BaseUpsellBanner.class);

    protected EvernoteBanner banner;
    protected AppAccountInfo user;
    protected T activity;
    private EvernoteFragment fragment;
    protected boolean premium;
    protected EvernoteBanner.DismissListener dismissListener;

    protected ViewGroup container;

    public BaseUpsellBanner(final T context,
                            final EvernoteFragment fragment,
                            final ViewGroup container,
                            final boolean premiumOverride) {
        this.activity = context;
        this.fragment = fragment;
        this.container = container;
        this.user = fragment.getAccount().getInfo();
        // China-region accounts are premium only by service level and ignore premiumOverride.
        // Elsewhere, premium-or-business or the override makes this true, so a non-China free
        // account with the override set takes the premium path.
        this.premium = this.user.isChinaRegion() ? this.user.isPremiumServiceLevel() : this.user.isPremiumOrBusiness() || premiumOverride;
    }

    @Nullable
    public EvernoteBanner buildBanner() {
        // Returns null when the activity, account info or fragment is missing, or the fragment is
        // detached, and subclasses stop on that null.
        if (this.activity == null || this.user == null || this.fragment == null || !this.fragment.isAttachedToActivity()) {
            return null;
        }
        this.banner = new EvernoteBanner(this.container.getContext());
        this.banner.showShadow();
        this.banner.applyStyle(0, R.drawable.ic_banner_close);
        this.banner.hideDismissButton();
        this.banner.setOnDismissListener(this.dismissListener);

        // A single handler instance serves both the lower action button and the banner body, so
        // the branch taken depends only on the clicked view's id.
        BannerActionHandler actionHandler = new BannerActionHandler();

        if (this.premium) {
            this.banner.setLowerBannerAction(this.activity.getString(R.string.learn_more), actionHandler.clickListener);
            this.banner.setBannerClickListener(actionHandler.clickListener);
        } else {
            String promotionText = null;
            // Only the over-quota subclass asks for a paywall discount text. A null or empty
            // result falls back to the plain upgrade label.
            if (this instanceof OverQuotaBanner) {
                promotionText = PayWallDiscountUtils.getDiscountText("paywall_discount_quota");
            }

            if (TextUtils.isEmpty(promotionText)) {
                promotionText = this.activity.getString(R.string.upgrade);
            }
            this.banner.setLowerBannerAction(promotionText, actionHandler.clickListener);
            this.banner.setBannerClickListener(actionHandler.clickListener);
        }
        this.banner.showDismissButton();
        return this.banner;
    }

    /**
     * The returned tag labels the tier-carousel launch and the accepted and dismissed upsell
     * events.
     */
    protected abstract String getTrackingTag();

    private class BannerActionHandler {

        protected EvernoteBanner.BannerClickListener clickListener = new EvernoteBanner.BannerClickListener() {
            @Override
            public void onBannerClick(final View v) {
                // origSL is used only in the error log when no default tier is available.
                ServiceLevel origSL = user.getSyncedUser();
                ServiceLevel targetSL = ExceptionUtils.getDefaultTier();
                String upsellLogCategory = Tracker.getUpsellCategory(user);
                switch (v.getId()) {
                    case R.id.lower_positive_text_button: {
                        if (premium) {
                            DisplayUtils.openLearnMore(activity);
                            return;
                        }

                        // The preference and the go_pro event are recorded before the tier check,
                        // so they are written even when targetSL is null and nothing opens.
                        PreferenceHelper.putStringPreference(Evernote.getAppContext(), "viewQuotaReached",
                                "action.tracker.upgrade_to_premium");
                        Tracker.trackEventWithValue("pro_dialog", "dialog_quota_reached", "go_pro", 0L);

                        if (targetSL == null) {
                            LOG.error("Invalid Service Level: " + origSL, null);
                            return;
                        }
                        BaseAccount account = user.getAccount();
                        Intent postSubscribeIntent = ExceptionUtils.launchTierCarousel(account, activity, targetSL, getTrackingTag());
                        // Marks the quota feature as the one to highlight in the carousel that the
                        // intent opens.
                        TierCarouselActivity.addHighlightedFeatureToIntent(postSubscribeIntent, "QUOTA_LEVEL");
                        activity.startActivity(postSubscribeIntent);
                        Tracker.trackEvent(upsellLogCategory, "accepted_upsell", getTrackingTag());
                        break;
                    }
                    case R.id.lower_secondary_text_button:
                    case R.id.dismiss: {
                        // Hiding and emptying the container takes the banner off screen. The
                        // listener is read from the banner, which received this.dismissListener in
                        // buildBanner, so it may be null.
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                        EvernoteBanner.DismissListener bannerDismissListener = banner.dismissListener;
                        if (bannerDismissListener != null) {
                            bannerDismissListener.onDismiss();
                        }
                        Tracker.trackEvent(upsellLogCategory, "dismissed_upsell", getTrackingTag());
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
    }
}
