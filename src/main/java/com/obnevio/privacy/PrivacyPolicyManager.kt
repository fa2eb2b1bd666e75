/*
 * Decides whether the privacy dialog should be shown and counts how often it has been shown.
 * isAgreed reads a preference that depends on the account's region. shouldShowPrivacy combines
 * that flag with a remote rule. Both show methods increment showCount before passing it to
 * PrivacyDialog as retryCount, and the dialog resets the count to 0 on agree.
 */
package com.obnevio.privacy

import android.app.Activity
import android.content.Context
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.obnevio.utils.GlobalPreferences
import app.config2.ConfigManager as ConfigurationManager
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Manager for determine agree privacy policy or not
 */
object PrivacyPolicyManager : AnkoLogger {

    /**
     * With no account manager or no active account, this falls back to the same key as a
     * China-region account.
     */
    @JvmStatic
    val isAgreed: Boolean
        get() = if (AppComponents.accountManager() != null && AppComponents.accountManager().hasActiveAccount()) {
            if (AppComponents.accountManager().account.info().isChinaRegion) {
                GlobalPreferences.getBoolean2(Evernote.getAppContext(), "sp_privacy_policy_is_agree", false)
            } else {
                GlobalPreferences.getBoolean2(Evernote.getAppContext(), "sp_privacy_policy_is_agree_en", false)
            }
        } else {
            GlobalPreferences.getBoolean2(Evernote.getAppContext(), "sp_privacy_policy_is_agree", false)
        }

    /**
     * Kept only in memory, so every process start begins again from 0.
     */
    private var showCount = 0

    fun shouldShowPrivacy(): Boolean {
        if (isAgreed) return false
        // Rules: 0 never shows, 1 always shows (the default), 2 shows only without an active
        // account, 3 shows only with one, and any other value behaves like 2.
        val rule = ConfigurationManager.getInstance().getConfig("privacy_control_rule", 1)
        info("apolloConfig::$rule")
        return when (rule) {
            0 -> false
            1 -> true
            2 -> {
                !AppComponents.accountManager().hasActiveAccount()
            }
            3 -> {
                AppComponents.accountManager().hasActiveAccount()
            }
            else -> !AppComponents.accountManager().hasActiveAccount()
        }
    }

    /**
     * show next [PrivacyDialog] dialog incase of last one has shown.
     */
    fun showNext(context: Context, callback: PrivacyDialogCallback) {
        // Unlike showIfNeeded, this does not check that the context is an Activity that is not
        // finishing.
        if (shouldShowPrivacy()) {
            showCount++
            PrivacyDialog(context, callback, showCount).show()
        }
    }

    /**
     * Reset show count, mainly used by [PrivacyDialog.onClick]
     * @see PrivacyDialog.onClick
     */
    fun setShowCount(showCount: Int) {
        this.showCount = showCount
    }

    /**
     * Show privacy dialog if needed
     */
    fun showIfNeeded(context: Context, callback: PrivacyDialogCallback): Boolean {
        // For example, the first call shows the dialog with 1, and the third shows it with 3, at
        // which point refusing exits the process.
        return if (shouldShowPrivacy() && context is Activity && !context.isFinishing) {
            PrivacyDialog(context, callback, ++showCount).show()
            true
        } else {
            false
        }
    }

}
