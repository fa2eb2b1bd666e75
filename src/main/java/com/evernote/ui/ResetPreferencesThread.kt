/*
 * Clears every promo preference and resets the message manager's promo-page cards. It then runs
 * the promo check again for the account, so the check comes after both resets. All of this runs on
 * this thread with no error handling, so an exception ends the thread.
 */
package com.evernote.ui

import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTypes
import com.evernote.util.PromoHandler

class ResetPreferencesThread(private val clickListener: TestPreferenceClickListener) : Thread() {

    override fun run() {
            PromoHandler.getPromoPrefs(clickListener.activity)
                    .edit().clear()
                    .apply()

            MessageManager.getInstance().reset(MessageTypes.CardCategory.PROMO_PAGE)

            val promoUtil = PromoHandler()
            promoUtil.checkPromos(clickListener.activity, clickListener.activity.account.info, true)
    }
}
