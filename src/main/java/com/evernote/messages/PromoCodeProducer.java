/*
 * Card producer for redeemable promo codes: wantToShow checks the trigger and PromoCodeManager,
 * and showDialog hands the first unused promo to PromoHandler instead of showing a card.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.BaseAccount;
import com.evernote.messages.MessageTypes.CardIdentifier;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.PromoHandler;

import java.util.ArrayList;

public class PromoCodeProducer implements CardProducer
{
    @Override
    public boolean showDialog(Context c, BaseAccount account, MessageTypes.CardCategory type)
    {
        PromoCodeManager promoCodeManager = PromoCodeManager.getInstance(c);
        ArrayList<PromoCodeManager.Promo> redeemablePromos = (ArrayList<PromoCodeManager.Promo>) promoCodeManager.getUnusedPromos(account);

        // No unused promo: report that no dialog was shown.
        if (redeemablePromos.size() == 0) {
            return false;
        }

        PromoHandler.launchPromoIntent(c, redeemablePromos.get(0));
        return true;
    }

    @Override
    public boolean wantToShow(Context c, BaseAccount account, CardTrigger trigger)
    {
        // Only the BEFORE_FLE trigger or one in AFTER_TRIGGERS qualifies, and then only with an
        // unused, verified, applicable promo for the account.
        return (CardTrigger.BEFORE_FLE.equals(trigger) || AFTER_TRIGGERS.contains(trigger)) && PromoCodeManager.getInstance(c).hasUnusedVerifiedApplicablePromo(account);
    }

    @Override
    public void updateStatus(MessageManager manager, BaseAccount account, CardIdentifier id, Context c)
    {
        // not needed
    }
}
