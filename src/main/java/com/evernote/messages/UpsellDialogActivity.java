/*
 * Decides whether to show a full-screen upsell dialog for document search or for nearing the
 * upload quota, and renders it. The entry points are showSearchUpsellDialog and the two producer
 * classes. They check eligibility and start this activity with an EXTRA_DIALOG extra naming the
 * category, and onCreate checks eligibility again before choosing title, art, message, button text
 * and tracking context. The static sIsShowingDialog flag is shared by all instances: it is raised
 * when the search dialog is requested and lowered on dismissal or acceptance. Saw, accepted and
 * dismissed events go to Tracker, with the account's user name as the id.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.a_2;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.font.FontFamily;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.AppPreferences2.AccountLimits;
import com.evernote.messages.MessageTypes.CardCategory;
import com.evernote.messages.MessageTypes.CardIdentifier;
import com.evernote.messages.MessageTypes.CardState;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.widget.TextStyleSpan;
import com.evernote.util.AppComponents;
import com.evernote.util.UpsellUtil;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;
import logging.Logger2;
import paywall.PayWallDiscountUtils;

public class UpsellDialogActivity extends MaterialLargeDialogActivity
{

    protected static final Logger2 LOGGER = Logger2.getLogger(UpsellDialogActivity.class);
    private static boolean sIsShowingDialog;
    /**
     * Computed once when the class loads; the debug logs below are written only when billing is
     * disabled.
     */
    private static final boolean isNonProdBuild = !Evernote.isBillingEnabled();
    protected String trackingId;
    protected String trackingContext;
    private CardCategory dialogType;

    /**
     * Checks then shows Upsell Dialog for DocSearch event.
     *
     * @return always false
     */
    public static boolean showSearchUpsellDialog(final Context context,
                                                 final BaseAccount account,
                                                 final CardProducer.CardTrigger trigger)
    {
        // Every path through this method returns false, including the one that requests the
        // dialog, so callers cannot use the result to learn whether anything was shown.
        if (account == null)
        {
            if (AppComponents.features().isDebugLoggingEnabled())
            {
                LOGGER.debug("showSearchUpsellDialog - account info is null", null);
            }
            return false;
        }
        if (!AppPreferences.docSearchUpsellEnabled.value())
        {
            return false;
        }
        // A search dialog is already requested or on screen, so a second one is refused.
        if (sIsShowingDialog) {
            if (isNonProdBuild)
            {
                LOGGER.debug("showSearchUpsellDialog - sIsShowingDialog is true; returning false", null);
            }
            return false;
        }
        if (!UpsellUtil.isDesktopUpsellDue())
        {
            if (isNonProdBuild)
            {
                LOGGER.debug("showSearchUpsellDialog - hasn't elapsed global cool down yet, return false", null);
            }
            return false;
        }
        if (isSearchUpsellEligible(account.getInfo()))
        {
            // The flag is set before showDialog, so a second trigger arriving while the activity
            // starts is turned away. Only dismiss and onDialogDismissed clear it.
            sIsShowingDialog = true;
            if (isNonProdBuild)
            {
                LOGGER.debug("showSearchUpsellDialog - showing SEARCH_UPSELL dialog", null);
            }
            AppPreferences.docSearchGlobalCoolDownTime.setToNow();
            MessageManager.getInstance().showDialog(context, account, CardCategory.SEARCH_UPSELL, trigger);
        }
        else
        {
            if (isNonProdBuild)
            {
                LOGGER.debug("showSearchUpsellDialog - showSearchUpsell() returned false; not showing upsell", null);
            }

            return false;
        }

        return false;
    }

    /**
     * Set Dialog As Showing so multiple doesn't appear.
     */
    public synchronized static void setShowingDialog(boolean b)
    {
        // Lets other code raise or clear the same shared flag that showSearchUpsellDialog checks
        // before requesting a dialog.
        sIsShowingDialog = b;
    }

    /**
     * All three must hold: the QUOTA_UPSELL dialog has not been dismissed, the account is not
     * yearly, and it has at least 10 notes. A monthly account with 9 notes is refused; the same
     * account with 10 notes is accepted.
     */
    protected static boolean isQuotaUpsellEligible(@NonNull final AppAccountInfo info)
    {
        final boolean isUserEligibleForPromotion = MessageManager.getInstance().getDialogState(CardCategory.QUOTA_UPSELL) != CardState.DISMISSED;
        final boolean hasOver10Notes = info.getNoteCount() >= 10;
        if (isNonProdBuild)
        {
            LOGGER.debug("showQuotaUpsell - dialogStateOkay = " + isUserEligibleForPromotion + "; isUserEligibleForPromotion = " + info.isYearly()
                    + "; hasOver10Notes = " + hasOver10Notes, null);
        }

        return isUserEligibleForPromotion && !info.isYearly() && hasOver10Notes;
    }

    /**
     * Requires that the SEARCH_UPSELL dialog has not been dismissed and that the account is
     * neither premium nor business.
     */
    protected static boolean isSearchUpsellEligible(@NonNull final AppAccountInfo info)
    {
        final boolean isUserEligibleForPromotion = MessageManager.getInstance().getDialogState(CardCategory.SEARCH_UPSELL) != CardState.DISMISSED;
        if (isNonProdBuild)
        {
            LOGGER.debug("showSearchUpsell - dialogStateOkay = " + isUserEligibleForPromotion + "; isUserEligibleForPromotion = " + !info.isPremiumOrBusiness(), null);
        }

        return isUserEligibleForPromotion && !info.isPremiumOrBusiness();
    }

    @Override
    protected void dismiss()
    {
        super.dismiss();
        // Clearing the flag lets a later trigger show a dialog again. The dismissed event uses
        // whatever tracking context onCreate chose, including an offer's context.
        sIsShowingDialog = false;
        Tracker.trackEvent(trackingId, "dismissed_upsell", trackingContext);
    }

    @Override
    public CardCategory getCardCategory()
    {
        // Stays null when onCreate finished early because the extra or the eligibility check ruled
        // the dialog out.
        return dialogType;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final String dialogId;
        // A missing intent or extra leaves dialogId null, which matches neither category and ends
        // in finish.
        if (getIntent() != null)
        {
            dialogId = getIntent().getStringExtra("EXTRA_DIALOG");
            a_2.logInfo("onCreate with intent EXTRA_DIALOG: ", dialogId, LOGGER, null);
        }
        else
        {
            dialogId = null;
        }

        // Eligibility is checked again against the account as it is now. If the extra names
        // neither category, or the check fails, the activity finishes without building any UI or
        // sending a saw event.
        if (CardCategory.SEARCH_UPSELL.name().equals(dialogId) && isSearchUpsellEligible(getAccount().getInfo()))
        {
            dialogType = CardCategory.SEARCH_UPSELL;
        }
        else if (CardCategory.QUOTA_UPSELL.name().equals(dialogId) && isQuotaUpsellEligible(getAccount().getInfo()))
        {

            dialogType = CardCategory.QUOTA_UPSELL;
        }
        else
        {
            LOGGER.info("Not eligible for upsell, should not show dialog, finish activity.", null);
            finish();
            return;
        }

        final boolean isSearchType = dialogType == CardCategory.SEARCH_UPSELL;
        final AppAccountInfo info = getAccount().getInfo();
        final ServiceLevel serviceLevel;
        // Search always offers PREMIUM. Quota offers PREMIUM when the user is already PLUS or the
        // upload quota usage is over 25, and PLUS otherwise. For a non-PLUS user, usage 30 gives
        // PREMIUM and usage 20 gives PLUS.
        if (isSearchType)
        {
            serviceLevel = ServiceLevel.PREMIUM;
        }
        else
        {
            serviceLevel = info.getSyncedUser() == ServiceLevel.PLUS || DisplayUtils.getUploadQuota(info).getUsage() > 25
                    ? ServiceLevel.PREMIUM : ServiceLevel.PLUS;
        }
        final int bgColorId = serviceLevel == ServiceLevel.PREMIUM ? R.color.v6_green : R.color.upsell_plus_dialog_bg;
        final int titleStringId;
        final int iconRawId;
        final int contentStringId;
        final int highLightStringId;
        final String discount;
        final String discountTrackingContext;
        String buttonText;

        // The account's user name is the id for every Tracker event this dialog sends.
        trackingId = getAccount().getInfo().getUserName();
        if (isSearchType)
        {
            titleStringId = R.string.search_upsell_dialog_title;
            iconRawId = R.raw.search_docs;
            contentStringId = R.string.search_upsell_dialog_text;
            highLightStringId = R.string.upsell_dialog_message_hightlight_premium;
            trackingContext = "ctxt_docsearch_dialog_attach";
            // Each branch fixes title, art, text, highlight and a default tracking context, and
            // looks up the discount with a key specific to its dialog type.
            discount = PayWallDiscountUtils.getDiscountText("paywall_discount_doc_search");
            discountTrackingContext = PayWallDiscountUtils.getDiscountTrackingContext("paywall_discount_doc_search");
        }
        else
        {
            titleStringId = R.string.quota_upsell_dialog_title;
            if (serviceLevel == ServiceLevel.PREMIUM)
            {
                iconRawId = R.raw.upsell_quota_premium;
                contentStringId = R.string.quota_upsell_premium_dialog_text;
                highLightStringId = R.string.upsell_dialog_message_hightlight_premium;
                trackingContext = "ctxt_nearquota_dialog_attach_premium";
            }
            else
            {
                iconRawId = R.raw.upsell_quota_plus;
                contentStringId = R.string.quota_upsell_plus_dialog_text;
                highLightStringId = R.string.upsell_dialog_message_hightlight_plus;
                trackingContext = "ctxt_nearquota_dialog_attach_plus";
            }
            discount = PayWallDiscountUtils.getDiscountText("paywall_discount_quota");
            discountTrackingContext = PayWallDiscountUtils.getDiscountTrackingContext("paywall_discount_quota");
        }

        //Use Offer Button Text If Available else use default String
        if (TextUtils.isEmpty(discount))
        {
            // TextUtils.isEmpty also treats null as empty, so a missing offer falls back to the
            // Upgrade label.
            buttonText = getString(R.string.upgrade);
        }
        else
        {
            buttonText = discount;
        }

        //Use Offer Tracking Context If Available else use default String
        if (!TextUtils.isEmpty(discountTrackingContext))
        {
            // Set before any event is sent, so the saw, accepted and dismissed events all carry
            // the offer's context when one exists.
            trackingContext = discountTrackingContext;
        }

        setCoverBackground(getResources().getColor(bgColorId));
        setCoverImage(iconRawId);
        final ViewGroup.MarginLayoutParams iconLayoutParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        iconLayoutParams.width = (int) getResources().getDimension(R.dimen.upsell_icon_width);
        iconLayoutParams.height = (int) getResources().getDimension(R.dimen.upsell_icon_height);
        iconLayoutParams.topMargin = 0;
        iconLayoutParams.bottomMargin = 0;
        coverImage.setLayoutParams(iconLayoutParams);

        final TextView titleTv = setDialogTitle(titleStringId);
        titleTv.setTypeface(FontFamily.ROBOTO_REGULAR.getTypeface(this));
        titleTv.setTextAppearance(this, R.style.upsell_dialog_title);

        // The content string takes the upload limit of the chosen service level as its format
        // argument, so PLUS and PREMIUM dialogs quote different limits.
        final String msg = getString(contentStringId, AccountLimits.formatUploadLimit(serviceLevel));
        setHighlightedMessage(msg, highLightStringId, new TextStyleSpan(this, R.style.upsell_dialog_message), new TextStyleSpan(this, R.style.upsell_dialog_message_bold))
                .setTypeface(FontFamily.ROBOTO_REGULAR.getTypeface(this));

        // Sent only on the path where the dialog is actually built.
        Tracker.trackEvent(trackingId, "saw_upsell", trackingContext);
        setNegativeButton(R.string.card_not_now, new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Goes through this class's dismiss, which clears the flag and records the
                // dismissal.
                dismiss();
            }
        });
        setPositiveButton(buttonText, new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Tracker.trackEvent(trackingId, "accepted_upsell", trackingContext);
                final String highlightedFeature = isSearchType ? "SEARCH" : "QUOTA_LEVEL";
                // The carousel opens on the same service level the dialog offered, with the
                // tracking context chosen above.
                final Intent tierCarouselIntent = TierCarouselActivity.createLaunchIntent(getAccount(), UpsellDialogActivity.this, true, serviceLevel, trackingContext);
                TierCarouselActivity.addHighlightedFeatureToIntent(tierCarouselIntent, highlightedFeature);
                startActivity(tierCarouselIntent);

                // Since we started the TierCarousel, we don't have to track the dismissal of this dialog
                UpsellDialogActivity.super.dismiss();
                // super.dismiss bypassed this class's override, so the flag is cleared here
                // instead, with tracking turned off.
                onDialogDismissed(false);
            }
        });
    }

    /**
     * Clears the shared flag. The dismissed event is sent only when isTrackingEnabled is true; the
     * accept path passes false.
     */
    protected void onDialogDismissed(boolean isTrackingEnabled)
    {
        sIsShowingDialog = false;
        if (isTrackingEnabled)
        {
            Tracker.trackEvent(trackingId, "dismissed_upsell", trackingContext);
        }
    }

    /**
     * wantToShow applies isSearchUpsellEligible. showDialog starts this activity with
     * SEARCH_UPSELL in EXTRA_DIALOG; it ignores its trigger argument and returns true whatever
     * onCreate later decides. updateStatus does nothing.
     */
    public static class SearchUpsellDialogProducer implements CardProducer
    {

        @Override
        public void updateStatus(final MessageManager messageManager, final BaseAccount account, final CardIdentifier cardIdentifier, final Context context)
        {
        }

        @Override
        public boolean wantToShow(final Context context, @NonNull final BaseAccount account, final CardTrigger trigger)
        {
            return isSearchUpsellEligible(account.getInfo());
        }

        @Override
        public boolean showDialog(final Context context, @NonNull final BaseAccount account, final CardCategory trigger)
        {
            final IntentBuilder intentBuilder = new IntentBuilder(UpsellDialogActivity.class);
            intentBuilder.putStringExtra("EXTRA_DIALOG", CardCategory.SEARCH_UPSELL.name());
            intentBuilder.start(context);
            return true;
        }
    }

    /**
     * Works like the search producer, but uses QUOTA_UPSELL and isQuotaUpsellEligible.
     */
    public static class QuotaUpsellDialogProducer implements CardProducer
    {

        @Override
        public void updateStatus(final MessageManager messageManager, final BaseAccount account, final CardIdentifier cardIdentifier, final Context context)
        {
        }

        @Override
        public boolean wantToShow(final Context context, @NonNull final BaseAccount account, final CardTrigger trigger)
        {
            return isQuotaUpsellEligible(account.getInfo());
        }

        @Override
        public boolean showDialog(final Context context, @NonNull final BaseAccount account, final CardCategory trigger)
        {
            final IntentBuilder intentBuilder = new IntentBuilder(UpsellDialogActivity.class);
            intentBuilder.putStringExtra("EXTRA_DIALOG", CardCategory.QUOTA_UPSELL.name());
            intentBuilder.start(context);
            return true;
        }
    }
}
