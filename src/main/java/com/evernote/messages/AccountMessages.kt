/*
 * Supplies the text, visibility checks, buttons and analytics for account message cards: storage
 * quota warnings, plan expiry upsells, password setup, the pin lock tutorial, app updates, bundle
 * promo activation, the quick note notification and notebook sharing notices. updateStatus
 * recomputes each card's enabled flag or state in MessageManager from the account's storage stats,
 * expiry time and promo data, and wantToShow adds a second per-type check against the current
 * account. For a card that is displayed, getTitle, getBody and getCardActions build its content
 * and buttons, while shown and dismissed record upsell analytics. Several button handlers write
 * card state back through MessageManager.getInstance().
 */
package com.evernote.messages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.auth.ServiceLevel
import services.ServiceLocator
import logging.Logger2
import com.evernote.AppPreferences
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.common.util.AppInstaller
import com.evernote.engine.oem.OemEngine
import com.evernote.messages.Card.CardAction
import com.evernote.messages.MessageTypes.CardCategory
import com.evernote.messages.MessageTypes.CardIdentifier
import com.evernote.messages.MessageTypes.CardState
import com.evernote.messages.MessageTypes.CardType
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.UserSetupActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.IntentBuilder
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.BillingUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.PreferenceHelper
import com.evernote.util.PromoCodeManager
import com.evernote.util.PromoHandler
import com.evernote.util.TimeUtils
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import app.util4.ExceptionUtils
import paywall.PayWallDiscountUtils
import java.util.Locale

/**
 * Every method switches on CardType, so a new card type must be added to each relevant when block.
 * Types a method does not list fall to its else branch and get null, false or no work.
 */
open class AccountMessages : MessageCardProducer {
    override fun shown(context: Context, account: BaseAccount, cardType: CardType) {
        // Picks the upsell feature label to report for this card. Quota cards prefer the current
        // quota paywall promotion code, so the logged label depends on whether a discount campaign
        // is active.
        val feature: String? = when (cardType) {
            CardType.QUOTA_REACHED_BASIC, CardType.QUOTA_REACHED_PLUS, CardType.NEAR_QUOTA_BASIC, CardType.NEAR_QUOTA_PLUS -> {
                val promoCode = PayWallDiscountUtils.getPromotionCode("paywall_discount_quota")
                // TextUtils.isEmpty treats both null and "" as empty, so either case falls back to
                // the fixed over-quota label.
                if (TextUtils.isEmpty(promoCode)) "ctxt_overquota_card_exceeded" else promoCode
            }
            CardType.NEAR_QUOTA_PREMIUM -> "ctxt_nearquota_card_premium"
            CardType.PREMIUM_ABOUT_TO_EXPIRE -> "ctxt_premiumChurn_card_expiring"
            CardType.PREMIUM_EXPIRED -> "ctxt_premiumChurn_card_expired"
            CardType.PRO_ABOUT_TO_EXPIRE -> "ctxt_proChurn_card_expiring"
            CardType.PRO_EXPIRED -> "ctxt_proChurn_card_expired"
            CardType.PLUS_ABOUT_TO_EXPIRE -> "ctxt_plusChurn_card_expiring"
            CardType.PLUS_EXPIRED -> "ctxt_plusChurn_card_expired"
            CardType.QUICK_NOTE_NOTIFICATION_CARD -> {
                // The quick note card reports its own intro event here and yields null, so it
                // never produces an upsell log.
                Tracker.logEvent("card_intro", "notification_quick_note_widget", "shown", 0L)
                null
            }
            else -> null
        }
        // Only cards that produced a label log "saw_upsell", with the source taken from the
        // account info rather than the current screen.
        feature?.let {
            Tracker.logUpsell(Tracker.sourceFor(account.info), "saw_upsell", it)
        }
    }

    override fun dismissed(context: Context, account: BaseAccount, cardType: CardType, silent: Boolean) {
        // A silent dismissal records nothing, not even the quick note intro event.
        if (silent) {
            return
        }

        // Uses the same type-to-label mapping as shown, so the "saw" and "dismissed" events for
        // one card carry the same label. Changing one mapping without the other splits the pair in
        // analytics.
        val feature: String? = when (cardType) {
            CardType.NEAR_QUOTA_PREMIUM -> "ctxt_nearquota_card_premium"
            CardType.QUOTA_REACHED_BASIC, CardType.QUOTA_REACHED_PLUS, CardType.NEAR_QUOTA_BASIC, CardType.NEAR_QUOTA_PLUS -> {
                val promoCode = PayWallDiscountUtils.getPromotionCode("paywall_discount_quota")
                if (TextUtils.isEmpty(promoCode)) "ctxt_overquota_card_exceeded" else promoCode
            }
            CardType.PREMIUM_ABOUT_TO_EXPIRE -> "ctxt_premiumChurn_card_expiring"
            CardType.PREMIUM_EXPIRED -> "ctxt_premiumChurn_card_expired"
            CardType.PRO_ABOUT_TO_EXPIRE -> "ctxt_proChurn_card_expiring"
            CardType.PRO_EXPIRED -> "ctxt_proChurn_card_expired"
            CardType.PLUS_ABOUT_TO_EXPIRE -> "ctxt_plusChurn_card_expiring"
            CardType.PLUS_EXPIRED -> "ctxt_plusChurn_card_expired"
            CardType.QUICK_NOTE_NOTIFICATION_CARD -> {
                Tracker.logEvent("card_intro", "notification_quick_note_widget", "dismissed", 0L)
                null
            }
            else -> null
        }
        feature?.let {
            // Reported through logUpsellEvent with a null final argument, unlike the logUpsell
            // call used in shown.
            Tracker.logUpsellEvent(Tracker.sourceFor(account.info), "dismissed_upsell", it, null)
        }
    }

    /**
     * No card type gets highlightable body text from this producer.
     */
    override fun getHighlightableBodyText(context: Context, account: BaseAccount, cardType: CardType): String? = null

    override fun wantToShow(context: Context, account: BaseAccount?, cardType: CardType): Boolean {
        // Without an account there is no storage data, so no card of this producer is shown.
        if (account == null) {
            return false
        }
        val storageStats = DisplayUtils.getStorageStats(account.info)
        // Expiry cards and sharing notices are not listed here, so this method returns false for
        // them through the else branch.
        return when (cardType) {
            // Near-quota requires the quota not yet exceeded and quota-reached requires it
            // exceeded, so for one tier at most one of the two cards passes this check.
            CardType.NEAR_QUOTA_BASIC ->
                !account.info.isPlusOrAbove && storageStats.isNearQuota(account.info) && !storageStats.isQuotaExceeded(account.info)
            CardType.NEAR_QUOTA_PLUS ->
                account.info.isPlusServiceLevel && storageStats.isNearQuota(account.info) && !storageStats.isQuotaExceeded(account.info)
            // 250 MB past the soft limit
            CardType.NEAR_QUOTA_PREMIUM -> account.info.isPremiumServiceLevel && storageStats.usage - storageStats.limit < 262144000
            CardType.QUOTA_REACHED_BASIC -> !account.info.isPlusOrAbove && storageStats.isQuotaExceeded(account.info)
            CardType.QUOTA_REACHED_PLUS -> account.info.isPlusServiceLevel && storageStats.isQuotaExceeded(account.info)
            // Offered only while the account info still carries a one-click set-password URL.
            CardType.SET_PASSWORD -> account.info.oneClickSetPasswordUrl != null
            // daysToMillis(14) is 14 × 86,400,000 = 1,209,600,000 ms since the app update dialog
            // category was last shown, so the card waits two weeks between showings.
            CardType.UPDATE_TO_LATEST -> DisplayUtils.isUpdateDialogAllowed(context) && System.currentTimeMillis() - MessageManager.getInstance().getLastShownTime(CardCategory.APP_UPDATE_DIALOG) > TimeUtils.daysToMillis(14)
            // The return leaves wantToShow directly; the card is wanted only while no PIN is set.
            CardType.TUTORIAL_PIN_LOCK -> return !PinLockHelper.isPinSet(context)
            // Needs an unused verified promo that applies to this account and no OEM block on
            // native promos; the debug log records both inputs for tracing.
            CardType.ACTIVATE_BUNDLE_DEAL -> {
                val unusedPromo: Boolean = PromoCodeManager.getInstance(context).hasUnusedVerifiedApplicablePromo(account)
                val blockCard: Boolean = OemEngine.getInstance().isNativePromoBlocked
                LOGGER.debug("updateStatus/ABD - unused = $unusedPromo; blockCard = $blockCard", null)

                return unusedPromo && !blockCard
            }
            // Always wanted; whether it has a button is decided in getCardActions from the
            // notification preference.
            CardType.QUICK_NOTE_NOTIFICATION_CARD -> true
            else -> false
        }
    }

    /**
     * Every type uses the icon stored on its CardType.
     */
    override fun getIcon(context: Context, account: BaseAccount, cardType: CardType): Int = cardType.icon

    /**
     * Only the bundle deal card has a custom title; all other types return null.
     */
    override fun getTitle(context: Context, account: BaseAccount, cardType: CardType): String? {
        return when (cardType) {
            CardType.ACTIVATE_BUNDLE_DEAL -> {
                val res = context.resources
                val promoCodeManager = PromoCodeManager.getInstance(context)
                val validPromos = promoCodeManager.getUnusedPromos(account)
                // With no unused promo left, the title is a generic placeholder.
                if (validPromos.size == 0) {
                    // We don't know what the partner is, so present something generic.
                    return res.getString(R.string.unknown)
                }

                // Only the first unused promo is used, the same one that getBody and the action
                // button use.
                val promo = validPromos[0]
                if (promo.hasPointValue()) {
                    // Tell the user they can redeem for points
                    return context.getString(R.string.offer_education_title_points)
                }

                // Promos without points are treated as either Plus or Premium; anything not
                // flagged Plus gets the Premium title.
                val levelId = if (promo.isPlus) R.string.card_activate_deal_title_plus else R.string.card_activate_deal_title_premium
                context.getString(levelId)
            }
            else -> null
        }
    }

    /**
     * Returns null without an account, and for types without a dynamic body.
     */
    override fun getBody(context: Context, account: BaseAccount?, cardType: CardType): String? {
        if (account == null) {
            return null
        }
        val storageStats = DisplayUtils.getStorageStats(account.info)
        // The plural formatter is fetched from the service locator on every call, even for types
        // that never use it.
        val pluralFormatter: PluralFormatter = ServiceLocator.INSTANCE.get(context, PluralFormatterProvider::class.java).getFormatter()
        return when (cardType) {
            CardType.NEAR_QUOTA_BASIC, CardType.NEAR_QUOTA_PLUS ->
                String.format(context.getString(R.string.card_near_quota_body), storageStats.usagePercent)
            CardType.NEAR_QUOTA_PREMIUM -> {
                // add the number of days until the quota is refreshed
                val remainingDays = BillingUtils.getRemainingDays(account)
                // When BillingUtils reports zero remaining days, the body names the plan label
                // instead of a day count, since a plural count of zero has no use here.
                if (remainingDays == 0) {
                    val resources = context.resources
                    String.format(resources.getString(R.string.premium_near_quota_alert_with_reset_time), BillingUtils.getPlanLabel(context, account.info))
                } else {
                    // Otherwise the day count replaces the "N" token, e.g. 5 remaining days
                    // formats the plural string with N = "5".
                    pluralFormatter.format(R.string.plural_premium_near_quota_alert_msg, "N", remainingDays.toString())
                }
            }
            CardType.ACTIVATE_BUNDLE_DEAL -> {
                val res = context.resources
                val promoCodeManager = PromoCodeManager.getInstance(context)
                val validPromos = promoCodeManager.getUnusedPromos(account)
                // Same empty-promo fallback as getTitle, returning a generic string instead of a
                // body.
                if (validPromos.size == 0) {
                    // We don't know what the partner is, so present something generic
                    return res.getString(R.string.unknown)
                }
                val promo = validPromos[0]
                val premiumMonths: Int = promo.premiumMonths
                val partnerName = try {
                    // Try to localize the partner name
                    val partnerTranslationId = res.getIdentifier(promo.label.lowercase(Locale.getDefault()).replace(" ", "_"), "string", context.packageName)
                    res.getString(partnerTranslationId)
                } catch (ignore: Exception) {
                    // If we can't, don't worry too much.
                    promo.label
                }
                // Point promos report the point value as N; other promos report their premium
                // month count, and both pass the partner name as PARTNER.
                if (promo.hasPointValue()) {
                    // The return is different based on whether the user is redeeming a promo code for months of service or points
                    pluralFormatter.format(R.string.plural_card_activate_deal_body_points, "N", promo.pointValue.toString(), "PARTNER", partnerName)
                } else {
                    pluralFormatter.format(R.string.plural_card_activate_deal_body_months, "N", premiumMonths.toString(), "PARTNER", partnerName)
                }
            }
            else -> null
        }
    }

    /**
     * No card type gets a custom card view; the method always returns null.
     */
    @Throws(Exception::class)
    override fun getCustomCard(activity: Activity, account: BaseAccount, cardType: CardType): Card? {
        return null
    }

    /**
     * Builds the button set for each card type as an anonymous CardAction. size() gives the button
     * count, getActionText(i) the label for index i and performAction(i) runs a button. Types not
     * listed here have no buttons.
     */
    override fun getCardActions(activity: Activity, account: BaseAccount, cardType: CardType): CardAction? {
        return when (cardType) {
            CardType.SET_PASSWORD -> {
                object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionText(index: Int): String? {
                        return when (index) {
                            0 -> activity.getString(R.string.set_password)
                            else -> null
                        }
                    }

                    /**
                     * Opens user setup for the only button; the card state is left unchanged.
                     */
                    override fun performAction(index: Int): Boolean {
                        if (index == 0) {
                            val i = Intent(activity, UserSetupActivity::class.java)
                            activity.startActivity(i)
                        }
                        // Returns false, the same value the update card's "update now" branch
                        // pairs with leaving the card on stage.
                        return false
                    }
                }
            }
            CardType.PREMIUM_ABOUT_TO_EXPIRE,
            CardType.PREMIUM_EXPIRED -> {
                object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionText(index: Int): String? {
                        return when (index) {
                            0 -> activity.getString(R.string.renew_premium)
                            else -> null
                        }
                    }

                    override fun performAction(index: Int): Boolean {
                        if (index == 0) {
                            // The upsell feature label matches the one logged by shown and
                            // dismissed for the same card type.
                            val feature = if (cardType == CardType.PREMIUM_ABOUT_TO_EXPIRE) "ctxt_premiumChurn_card_expiring" else "ctxt_premiumChurn_card_expired"
                            // The tier carousel intent is built for the Premium level, tagged with
                            // the feature label.
                            val i = ExceptionUtils.launchTierCarousel(account, activity, ServiceLevel.PREMIUM, feature)
                            activity.startActivity(i)
                            Tracker.logUpsell(Tracker.currentSource(), "accepted_upsell", feature)
                        }
                        // Marks the card COMPLETE on any index, even when no screen was opened.
                        MessageManager.getInstance().setState(cardType, CardState.COMPLETE, false)
                        return true
                    }
                }
            }
            // Two buttons: index 0 renews Plus, index 1 moves to Premium, with its label depending
            // on whether Plus has already expired.
            CardType.PLUS_ABOUT_TO_EXPIRE,
            CardType.PLUS_EXPIRED -> {
                object : CardAction {
                    override fun size(): Int {
                        return 2
                    }

                    override fun getActionText(index: Int): String? {
                        return when (index) {
                            0 -> activity.getString(R.string.renew_plus)
                            1 ->
                                if (cardType == CardType.PLUS_EXPIRED) {
                                    activity.getString(R.string.explore_premium)
                                } else {
                                    activity.getString(R.string.upgrade_to_premium)
                                }
                            else -> null
                        }
                    }

                    override fun performAction(index: Int): Boolean {
                        // both actions go to an upsell screen
                        val feature = if (cardType == CardType.PLUS_ABOUT_TO_EXPIRE) "ctxt_plusChurn_card_expiring" else "ctxt_plusChurn_card_expired"
                        // Any index other than 0 targets Premium, so both buttons open the tier
                        // carousel and only the level differs.
                        val i = ExceptionUtils.launchTierCarousel(account, activity, if (index == 0) ServiceLevel.PLUS else ServiceLevel.PREMIUM, feature)
                        activity.startActivity(i)
                        MessageManager.getInstance().setState(cardType, CardState.COMPLETE, false)
                        // Tracking happens after the activity starts and the card is completed,
                        // for either button.
                        Tracker.logUpsell(Tracker.currentSource(), "accepted_upsell", feature)
                        return true
                    }
                }
            }
            CardType.PRO_ABOUT_TO_EXPIRE,
            CardType.PRO_EXPIRED -> {
                object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionText(index: Int): String? {
                        return when (index) {
                            0 -> activity.getString(R.string.renew_pro)
                            else -> null
                        }
                    }

                    override fun performAction(index: Int): Boolean {
                        if (index == 0) {
                            val feature = if (cardType == CardType.PRO_ABOUT_TO_EXPIRE) "ctxt_proChurn_card_expiring" else "ctxt_proChurn_card_expired"
                            // Passes a null service level, unlike the Premium and Plus cards which
                            // name a level.
                            val i = ExceptionUtils.launchTierCarousel(account, activity, null, feature)
                            activity.startActivity(i)
                            Tracker.logUpsell(Tracker.currentSource(), "accepted_upsell", feature)
                        }
                        // As with Premium, the card is completed whatever index was pressed.
                        MessageManager.getInstance().setState(cardType, CardState.COMPLETE, false)
                        return true
                    }
                }
            }
            // The quota warning and quota reached cards for Basic and Plus share one upgrade
            // button.
            CardType.NEAR_QUOTA_BASIC,
            CardType.NEAR_QUOTA_PLUS,
            CardType.QUOTA_REACHED_PLUS,
            CardType.QUOTA_REACHED_BASIC -> {
                object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionText(index: Int): String? {
                        return when (index) {
                            0 -> {
                                // Only the quota reached cards may swap in the discount text;
                                // near-quota cards always show the plain upgrade label.
                                if (cardType == CardType.QUOTA_REACHED_PLUS || cardType == CardType.QUOTA_REACHED_BASIC) {
                                    val discountUpsellText = PayWallDiscountUtils.getDiscountText("paywall_discount_quota")
                                    if (!TextUtils.isEmpty(discountUpsellText)) {
                                        discountUpsellText
                                    } else {
                                        activity.getString(R.string.upgrade_account)
                                    }
                                } else {
                                    activity.getString(R.string.upgrade_account)
                                }
                            }
                            else -> null
                        }
                    }

                    override fun performAction(index: Int): Boolean {
                        if (index == 0) {
                            // The label tracked on accept ("ctxt_nearquota_card_over75" or
                            // "ctxt_overquota_card_exceeded") does not include the promo code that
                            // shown and dismissed may log for the same card.
                            val feature: String = when (cardType) {
                                CardType.NEAR_QUOTA_BASIC, CardType.NEAR_QUOTA_PLUS -> "ctxt_nearquota_card_over75"
                                else -> "ctxt_overquota_card_exceeded"
                            }
                            Tracker.logUpsell(Tracker.sourceFor(account.info), "accepted_upsell", feature)
                            // Stores the same feature label under the "acctInfoMainPanelQuota"
                            // preference key.
                            PreferenceHelper.putStringPreference(activity, "acctInfoMainPanelQuota", feature)

                            val i = ExceptionUtils.launchTierCarousel(account, activity, ServiceLevel.PREMIUM, feature)
                            // Asks the tier carousel to highlight the quota entry before the
                            // activity starts.
                            TierCarouselActivity.addHighlightedFeatureToIntent(i, "QUOTA_LEVEL")
                            activity.startActivity(i)
                        }
                        // No card state is changed here, and false is returned after the upgrade
                        // screen opens.
                        return false
                    }
                }
            }
            CardType.NEAR_QUOTA_PREMIUM -> {
                object : CardAction {
                    override fun size(): Int {
                        return 2
                    }

                    override fun getActionText(index: Int): String? {
                        return when (index) {
                            // Any index other than 0 is labelled "learn more", though size()
                            // reports only two buttons.
                            0 -> activity.getString(R.string.ok)
                            else -> activity.getString(R.string.learn_more)
                        }
                    }

                    override fun performAction(index: Int): Boolean {
                        // Index 0 sets USER_DISMISSED and returns true; index 1 logs under the
                        // fixed "upgrade_premium" source and opens the upgrade page.
                        if (index == 0) {
                            // Dismiss this card
                            MessageManager.getInstance().setState(cardType, CardState.USER_DISMISSED, false)
                            return true
                        } else if (index == 1) {
                            // Learn More Link, the card stays on screen.
                            Tracker.logUpsell("upgrade_premium", "accepted_upsell", "ctxt_nearquota_card_premium")
                            DisplayUtils.openUpgradePage(activity)
                        }
                        return false
                    }
                }
            }
            CardType.ACTIVATE_BUNDLE_DEAL -> {
                object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionText(index: Int): String? {
                        return when (index) {
                            0 -> {
                                val res = activity.resources
                                // find out if we need to activate premium to redeem, or redeem for points
                                val promoCodeManager = PromoCodeManager.getInstance(activity)
                                val validPromos = promoCodeManager.getUnusedPromos(account)
                                // Fetches the promo list again on each label request, so the label
                                // follows promo changes between calls.
                                if (validPromos.size == 0) {
                                    // We don't know what the partner is, so present something generic.
                                    res.getString(R.string.unknown)
                                } else {
                                    val promo = validPromos[0]
                                    if (promo.hasPointValue()) { // action says get points
                                        activity.getString(R.string.get_points)
                                    } else {
                                        // action says activate
                                        activity.getString(R.string.activate)
                                    }
                                }
                            }
                            else -> null
                        }
                    }

                    /**
                     * Reads the unused promos at press time rather than reusing the list the
                     * labels were built from.
                     */
                    override fun performAction(index: Int): Boolean {
                        // only offer the first available promo
                        val promoCodeManager = PromoCodeManager.getInstance(activity)
                        val validPromos = promoCodeManager.getUnusedPromos(account)
                        // With nothing left to redeem, it returns true without launching anything.
                        if (validPromos.size == 0) {
                            return true
                        }
                        // Only the first unused promo is launched per press; later ones wait for
                        // further presses.
                        PromoHandler.launchPromoIntent(activity, validPromos[0])

                        // IF there are multiple promos, leave this card visible
                        if (validPromos.size > 1) {
                            // reset card to shown so it's visible again
                            MessageManager.getInstance().setState(CardType.ACTIVATE_BUNDLE_DEAL, CardState.SHOWN, false)
                        }
                        // Returns false whether or not more promos remain.
                        return false
                    }
                }
            }
            CardType.TUTORIAL_PIN_LOCK -> object : CardAction {
                override fun size(): Int {
                    return 1
                }

                override fun getActionText(index: Int): String? = when (index) {
                    0 -> activity.getString(R.string.card_pinlock_paying_user_action)
                    else -> null
                }

                override fun performAction(index: Int): Boolean {
                    // Rechecks the PIN at press time, since it may have been set after the card
                    // was built; in that case only a toast is shown.
                    if (PinLockHelper.isPinSet(activity)) {
                        ToastUtils.showShortMessage(R.string.pin_lock_already_set)
                    } else {
                        val intentBuilder = IntentBuilder(PinLockActivity::class.java)
                        // PinLockActivity is started with a MODE extra of 2.
                        intentBuilder.putExtra("MODE", 2)
                        intentBuilder.start(activity)
                    }
                    return true
                }
            }
            CardType.UPDATE_TO_LATEST -> object : CardAction {
                override fun size(): Int {
                    return 2
                }

                override fun getActionText(index: Int): String? {
                    return when (index) {
                        0 -> activity.getString(R.string.update_later)
                        1 -> activity.getString(R.string.update_now)
                        else -> null
                    }
                }

                override fun performAction(index: Int): Boolean {
                    // Index 0 ("later") sets USER_DISMISSED and returns true; index 1 starts the
                    // app update and returns false; any other index just returns true.
                    when (index) {
                        0 -> {

                            // Dismiss this card
                            MessageManager.getInstance().setState(cardType, CardState.USER_DISMISSED, false)
                            return true
                        }
                        1 -> {
                            // The tracking event uses the card type's id as its action field.
                            Tracker.logEvent("app_communication", cardType.id, "update", 0L)
                            AppInstaller.updateCurrentApp(activity)
                            // Leave the card on stage
                            return false
                        }
                        else -> return true
                    }
                }
            }
            CardType.QUICK_NOTE_NOTIFICATION_CARD -> object : CardAction {
                override fun size(): Int {
                    // When the quick note notification preference is already on, the card has zero
                    // buttons, so the turn-on button disappears once enabled.
                    return if (AppPreferences.quickNoteNotification.get()) 0 else 1
                }

                override fun getActionText(index: Int): String? {
                    return when (index) {
                        0 -> activity.getString(R.string.notifications_widget_card_turn_on)
                        else -> null
                    }
                }

                // Only index 0 enables the notification; every index returns true.
                override fun performAction(index: Int): Boolean {
                    when (index) {
                        0 -> {
                            Tracker.logEvent("card_intro", "notification_quick_note_widget", "turned_on", 0L)
                            NotificationUtil.updateQuickNoteNotification(activity, true)
                        }
                    }
                    return true
                }
            }
            // The four sharing notices share one "got it" button.
            CardType.SHARE_NOTEBOOK,
            CardType.SHARE_BUSINESS_NOTEBOOK,
            CardType.SHARE_NOTEBOOK_INVITE,
            CardType.PUBLISH_BUSINESS_NOTEBOOK -> object : CardAction {
                override fun size(): Int {
                    return 1
                }

                override fun getActionText(index: Int): String? {
                    // Ignores the index, so any index gets the same label.
                    return activity.getString(R.string.got_it)
                }

                // Any press sets USER_DISMISSED for whichever sharing card type built this action.
                override fun performAction(index: Int): Boolean {
                    MessageManager.getInstance().setState(cardType, CardState.USER_DISMISSED, false)
                    return true
                }
            }
            else -> null
        }
    }

    /**
     * Called per card identifier to decide whether that card is enabled now or to reset its state.
     * Non-CardType identifiers and unlisted types get no work, and a null account returns early.
     */
    override fun updateStatus(manager: MessageManager, account: BaseAccount?, identifier: CardIdentifier, context: Context?) {
        account ?: return
        val storageStats = DisplayUtils.getStorageStats(account.info)
        val now = System.currentTimeMillis()

        // Truncates toward zero: 36 hours left gives 1 day, and 12 hours past expiry gives 0, not
        // -1. A non-positive expirationTime also yields 0, which passes the 0..31 range checks
        // below.
        val daysUntilExpiration = if (storageStats.expirationTime > 0) ((storageStats.expirationTime - now) / TimeUtils.daysToMillis(1)).toInt() else 0

        if (identifier is CardType) {
            // The current state is read before the branch, so the resets below compare against the
            // stored state rather than any state set during this call.
            val cardState = manager.getState(identifier)
            when (identifier) {
                CardType.NEAR_QUOTA_BASIC -> {
                    // Enabled only for accounts below Premium, with 0 to 31 days until expiry and
                    // at least 75% usage; e.g. 80% with 10 days left enables it, and 80% with 40
                    // days left does not.
                    MessageManager.setEnabled(identifier, when {
                        account.info.isPremiumOrAbove -> false
                        daysUntilExpiration < 0 || daysUntilExpiration > 31 -> false
                        storageStats.usagePercent < 75 -> false // User isn't near quota
                        else -> true
                    })
                }
                // Same 0 to 31 day window and 75% threshold as the Basic card, but limited to the
                // Plus service level.
                CardType.NEAR_QUOTA_PLUS -> {
                    MessageManager.setEnabled(identifier, when {
                        !account.info.isPlusServiceLevel -> false // user is not enabled to see this card
                        daysUntilExpiration < 0 || daysUntilExpiration > 31 -> false
                        storageStats.usagePercent < 75 -> false // User isn't near quota
                        else -> true
                    })
                }
                CardType.SET_PASSWORD -> {
                    // A completed password card is reset to NOT_SHOWN while the set-password URL
                    // is still present, so it can come back.
                    if (cardState == CardState.COMPLETE && account.info.oneClickSetPasswordUrl != null) {
                        manager.setState(identifier, CardState.NOT_SHOWN, false)
                    }
                }
                CardType.TUTORIAL_PIN_LOCK -> {
                    refreshPinLockCard(manager, identifier, context)
                }
                // Needs 97% usage instead of 75%, below Premium and within the same expiry window.
                CardType.QUOTA_REACHED_BASIC -> MessageManager.setEnabled(identifier, when {
                    account.info.isPremiumOrAbove -> false
                    daysUntilExpiration < 0 || daysUntilExpiration > 31 -> false
                    storageStats.usagePercent < 97 -> false
                    else -> true
                })
                // Excludes business users rather than checking for Plus, and needs 99% usage;
                // wantToShow separately requires the Plus service level.
                CardType.QUOTA_REACHED_PLUS -> MessageManager.setEnabled(identifier, when {
                    account.info.isBusinessUser -> false
                    daysUntilExpiration < 0 || daysUntilExpiration > 31 -> false
                    storageStats.usagePercent < 99 -> false
                    else -> true
                })
                CardType.ACTIVATE_BUNDLE_DEAL -> {
                    // Skips all work once the card is COMPLETE, or once it was dismissed after
                    // being shown exactly maxCount times; this is the same rule as
                    // isCompletedOrMaxCountReached, written inline.
                    if (cardState == CardState.COMPLETE) {
                        LOGGER.debug("updateStatus/ABD - state is COMPLETE; aborting", null)
                    } else if (((cardState == CardState.DISMISSED) || (cardState == CardState.USER_DISMISSED)) && (manager.getShownCount(identifier) == identifier.maxCount)) {
                        LOGGER.debug("updateStatus/ABD - other conditions not met; aborting", null)
                    } else {
                        // The return leaves updateStatus entirely, which is safe only because this
                        // is the last step for this card.
                        if (account.info.isBusinessUser) {
                            LOGGER.debug("updateStatus/ABD - business user; aborting", null)
                            return
                        }
                        // Uses the same promo and OEM block checks as wantToShow.
                        val unused = PromoCodeManager.getInstance(context).hasUnusedVerifiedApplicablePromo(account)
                        if (unused) {
                            val blockCard = OemEngine.getInstance().isNativePromoBlocked

                            if (blockCard) {
                                LOGGER.debug("updateStatus/ABD - block card returned true", null)
                            } else {
                                LOGGER.debug("updateStatus/ABD - setting message to enabled", null)
                                // unused is always true at this point, so this path only ever
                                // enables the card; no branch here disables it.
                                MessageManager.setEnabled(identifier, unused)
                            }
                        } else {
                            LOGGER.debug("updateStatus/ABD - boolean is false so no work to do", null)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    companion object {
        /**
         * One logger shared by every instance and by the static pin lock helpers.
         */
        protected val LOGGER = Logger2.forClass(AccountMessages::class.java)

        /**
         * True when the card is COMPLETE, or when it was dismissed (by the system or the user) and
         * its shown count equals maxCount exactly. A dismissed card whose count is below or above
         * maxCount returns false.
         */
        private fun isCompletedOrMaxCountReached(manager: MessageManager, cardType: CardType): Boolean {
            val cardState = manager.getState(cardType)
            if (cardState == CardState.COMPLETE) {
                return true
            }

            if ((cardState == CardState.DISMISSED) || (cardState == CardState.USER_DISMISSED)) {
                val shownCount = manager.getShownCount(cardType)
                if (shownCount == cardType.maxCount) {
                    return true
                }
            }

            return false
        }

        /**
         * Static entry point for code outside the card loop; it uses the MessageManager singleton
         * and the TUTORIAL_PIN_LOCK card type.
         */
        @JvmStatic
        fun refreshPinLockCard(context: Context) {
            refreshPinLockCard(null, null, context)
        }

        /**
         * Null manager or card type fall back to the singleton and TUTORIAL_PIN_LOCK, so
         * updateStatus and the static overload share this logic.
         */
        @JvmStatic
        fun refreshPinLockCard(manager: MessageManager?, cardType: CardType?, context: Context?) {
            val messageManager: MessageManager = manager ?: MessageManager.getInstance()
            val tutorialId: CardType = cardType ?: CardType.TUTORIAL_PIN_LOCK

            // We never show the pin lock card if the pin lock is already set
            val hasPinLockSet: Boolean = PinLockHelper.isPinSet(context)
            // Setting the card COMPLETE once a PIN exists also makes later calls stop at the
            // completed check.
            if (hasPinLockSet) {
                messageManager.setState(tutorialId, CardState.COMPLETE, false)
                return
            }

            // Or if the card is complete
            if (isCompletedOrMaxCountReached(messageManager, tutorialId)) {
                return
            }
            // hasPinLockSet is false here because of the early return above, so this always
            // enables the card.
            MessageManager.setEnabled(tutorialId, !hasPinLockSet)
        }
    }

}
