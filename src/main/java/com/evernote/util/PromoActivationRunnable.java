/*
 * Works out a promo activation result on whatever thread runs it, then finishes on the owning
 * activity's UI thread by updating the promo, the owner's message text, tracking and dialogs.
 * Email promos skip activation entirely. Other promos either use a nonzero requestedResult as
 * given or call activate on the owner's PromoCodeManager. On the UI thread the result is mapped
 * through PromoHandler's switch table to a case number. Each case records a tracker event and sets
 * the owner's promo key before a closing dialog is shown for nonzero results other than 1.
 */
package com.evernote.util;

import android.content.Context;

import activation.ActivationResult;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.HelpUtils;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.landing.PromoEducationActivity;
import com.obnevio.evertask.R;

import text.TextBuilders;

class PromoActivationRunnable implements Runnable {
    final PromoHandler owner;
    final PromoCodeManager.Promo promo;
    final int requestedResult;
    final PluralFormatter pluralFormatter;

    PromoActivationRunnable(PromoHandler promoUtil, PromoCodeManager.Promo promo, int requestedResult, PluralFormatter pluralFormatter) {
        this.owner = promoUtil;
        this.promo = promo;
        this.requestedResult = requestedResult;
        this.pluralFormatter = pluralFormatter;
    }

    @Override
    public void run() {
        final int result;
        // Taken before the UI hop from the owner's activity; later used to mark help items
        // completed.
        final Context applicationContext = this.owner.activity.getApplicationContext();
        // Email promos get result 0 without calling activate, and their UI branch returns before
        // the result is read.
        if(!this.promo.isEmail) {
            // activate runs only when requestedResult is 0; any other value is passed through
            // unchanged.
            if(this.requestedResult == 0) {
                result = this.owner.promoManager.activate(this.promo);
            } else {
                result = this.requestedResult;
            }
        } else {
            result = 0;
        }

        this.owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context mainAppContext = Evernote.getAppContext();

                // Dialog 828 is removed only while the activity is alive; any exception from
                // removeDialog is ignored so the rest of the flow still runs.
                try {
                    if(owner.activity != null
                            && !owner.activity.wasDestroyed()
                            && !owner.activity.isFinishing()) {
                        owner.activity.removeDialog(828);
                    }
                } catch (Exception ignored) {
                }

                if(promo.isEmail) {
                    PromoHandler.LOG.log("email flow, no need to activate, just hide dialogs", null);
                    // Email promos are consumed just like a successful activation: marked used,
                    // cached promo data cleared, help item completed and the activity told
                    // activation is done.
                    promo.markUsed();
                    owner.promoManager.clearPromoCache();
                    HelpUtils.markCompleted(Evernote.getAppContext(), HelpUtils.itemForKey(promo.getKey()));
                    owner.activity.onActivationDone(AppComponents.accountManager().getCurrentAccount().getInfo());
                    return;
                }

                // A zero result stops here with no message, tracking or closing dialog.
                if(result == 0) {
                    return;
                }

                // Points promos get their success text and prefix set up front; later failure
                // cases overwrite the key but keep this prefix. For pointValue 250 the plural
                // string is formatted with N set to "250".
                if(promo.hasPointValue()) {
                    owner.setPromoKey(pluralFormatter.format(R.string.plural_promo_success_points,
                            "N", Integer.toString(promo.pointValue)));
                    owner.setPromoPrefix(mainAppContext.getString(R.string.redeemed_points));
                }

                // case numbers come from the switch table generated for the activation result
                int[] resultCases = PromoHandler.ResultSwitchMap.cases;
                // Only case numbers 5 and 6 are handled at this level; every other number drops
                // into the default branch.
                switch(resultCases[ActivationResult.ordinal(result)]) {
                    // Case 5 only sets a network message; the promo is not marked used and the
                    // cache is kept, so it can be tried again.
                    case 5:
                        Tracker.trackEvent("promotion", "partnership_offer", "Retry", 1L);
                        owner.setPromoKey(mainAppContext.getString(R.string.network_is_unreachable));
                        break;
                    case 6:
                        Tracker.trackEvent("promotion", "partnership_offer", "activate_success", 0L);
                        PromoHandler.trackPromoUpgrade(promo, "started_promotion", true);
                        promo.markUsed();
                        owner.promoManager.clearPromoCache();
                        // Points promos post a notification built from the prefix and key set
                        // above; other promos set the static promoChecked flag instead.
                        if(promo.hasPointValue()) {
                            NotificationUtil.postNotification(mainAppContext,
                                    owner.activity.getAccount(), 1,
                                    (new ENNotificationsBuilder(mainAppContext))
                                    .setContentTitle(owner.getPromoPrefix())
                                    .setContentText(owner.getPromoKey()).build());
                        } else {
                            PromoHandler.promoChecked = true;
                        }
                        HelpUtils.markCompleted(applicationContext, HelpUtils.itemForKey(promo.getKey()));
                        // After the promo is consumed, a sync is requested through startSync with
                        // this runnable's class as caller, and then the activity is told
                        // activation is done.
                        Class syncCaller = getClass();
                        Context syncContext = Evernote.getAppContext();
                        SyncService.SyncOptions options = new SyncService.SyncOptions(true,
                                SyncService.SyncType.BY_APP_IMP);
                        androidx.appcompat.widget.a_2.startSync(syncCaller, TextBuilders.builder("promo activated,"), syncContext, options);
                        owner.activity.onActivationDone(AppComponents.accountManager().getCurrentAccount().getInfo());
                        break;
                    default:
                        // The same table lookup again: cases 2, 3 and 4 pick a plus or premium
                        // message through promo.isPlus, and any other number leaves the key as set
                        // earlier.
                        switch(resultCases[ActivationResult.ordinal(result)]) {
                            case 2:
                                Tracker.trackEvent("promotion", "partnership_offer", "Ineligible", 1L);
                                owner.setPromoKey(mainAppContext.getString(promo.isPlus()?
                                        R.string.promo_failed_ineligible_plus:
                                        R.string.promo_failed_ineligible_premium));
                                break;
                            case 3:
                                Tracker.trackEvent("promotion", "partnership_offer", "InUse", 1L);
                                owner.setPromoKey(mainAppContext.getString(promo.isPlus()?
                                        R.string.promo_fail_inuse_plus:
                                        R.string.promo_fail_inuse_premium));
                                break;
                            case 4:
                                Tracker.trackEvent("promotion", "partnership_offer", "Error", 1L);
                                owner.setPromoKey(mainAppContext.getString(promo.isPlus()?
                                        R.string.promo_error_plus:
                                        R.string.promo_error_premium));
                                break;
                            default:
                                break;
                        }
                        // Every case except 5 and 6, unknown numbers included, consumes the promo:
                        // help item completed, promo marked used, cache cleared.
                        HelpUtils.markCompleted(applicationContext, HelpUtils.itemForKey(promo.getKey()));
                        promo.markUsed();
                        owner.promoManager.clearPromoCache();
                        break;
                }

                // Dialog 827 is shown for every result reaching this point except 1, success and
                // network failure included, but only while the activity is alive.
                if(result != 1
                        && owner.activity != null
                        && !owner.activity.wasDestroyed()
                        && !owner.activity.isFinishing()) {
                    PromoEducationActivity dialog = owner.activity;
                    if(dialog != null && !dialog.isFinishing() && !dialog.wasDestroyed()) {
                        dialog.showDialog(827);
                    }
                }
            }
        });
    }
}
