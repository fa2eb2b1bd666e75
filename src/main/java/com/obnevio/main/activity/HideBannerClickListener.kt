/*
 * Click handler that hides the promotion floating view and records in preferences the day it was
 * dismissed, then turns the popup off.
 */
package com.obnevio.main.activity

import android.view.View
import com.evernote.AppPreferences2

class HideBannerClickListener(private val activity: MainActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.mPromotionFloatingViewContainer.visibility = View.GONE
        // Stores the current time rounded down to the start of its UTC day, since 86400000 ms is
        // one day; e.g. 90000000 is stored as 86400000.
        AppPreferences2.getDefaultPreferences().edit().putLong(activity.getPopupTimeKey(), System.currentTimeMillis() - System.currentTimeMillis() % 86400000L).apply()
        AppPreferences2.getDefaultPreferences().edit().putBoolean(activity.getPopupEnableKey(), false).apply()
    }
}
