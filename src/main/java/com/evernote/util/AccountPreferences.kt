/*
 * Holds a BaseAccount together with a PreferencesHelper, both kept private.
 */
package com.evernote.util

import com.evernote.client.BaseAccount
import com.evernote.preferences.PreferencesHelper

class AccountPreferences(
        private val account: BaseAccount,
        /**
         * Preference helper instance.
         */
        private val prefs: PreferencesHelper)
