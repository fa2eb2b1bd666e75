/*
 * Shows a preference screen loaded from one XML resource and attaches a stateless click listener
 * to the on/off preference, which logs an "on" or "off" tracking event.
 */
package com.evernote.ui.widget

import android.os.Bundle
import android.preference.Preference
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteCheckBoxPreference
import com.evernote.ui.EvernotePreferenceFragment
import com.obnevio.evertask.R

class HomeRecommendBannerPreferenceFragment : EvernotePreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.home_recommend_banner_preferences)

        // The ?. leaves the preference without a listener when the key is not in the XML.
        findPreference("HOME_RECOMMEND_BANNER_ON_OFF")?.onPreferenceClickListener = RecommendBannerClickListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object RecommendBannerClickListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference?): Boolean {
            // The cast expects the checkbox preference subclass; isChecked reflects the state
            // after this click.
            if ((preference as EvernoteCheckBoxPreference).isChecked) {
                Tracker.trackEvent("user_setting", "Recommended_banner", "on", 0L)
            } else {
                Tracker.trackEvent("user_setting", "Recommended_banner", "off", 0L)
            }
            // Returning true marks the click as handled.
            return true
        }
    }
}
