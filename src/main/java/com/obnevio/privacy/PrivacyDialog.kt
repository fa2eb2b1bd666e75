/*
 * A dialog that cannot be cancelled and that asks the user to accept the privacy policy. onCreate
 * builds its text from a string resource and links the term names in it to ServiceTermsSpan and
 * PrivacyTermsSpan. Both spans share a marketing URL taken from the selected bootstrap profile or
 * from config. onClick handles the two buttons. Agree resets PrivacyPolicyManager's show count,
 * stores the agreed flag, broadcasts the agree action, queues bootstrap work, initialises the app
 * and then notifies the callback. Refuse notifies the callback and ends the process once
 * retryCount reaches 3.
 */
package com.obnevio.privacy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager as Login
import com.evernote.util.AppComponents
import com.evernote.util.PromoCodeManager
import com.obnevio.evertask.R
import com.obnevio.utils.GlobalPreferences
import app.config2.ConfigManager as ConfigurationManager
import com.evernote.ui.helper.DisplayUtils
import ly.count.android.sdk.Countly
import org.jetbrains.anko.AnkoLogger
import kotlin.system.exitProcess

/**
 * retryCount is the show count that PrivacyPolicyManager has already incremented, so the first
 * dialog gets 1.
 */
class PrivacyDialog(context: Context,
                    private val callback: PrivacyDialogCallback,
                    private val retryCount: Int) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog),
        AnkoLogger,
        View.OnClickListener {

    private lateinit var mContent: TextView
    private lateinit var mAgree: TextView
    private lateinit var mRefuse: TextView

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.privacy_dialog_agree -> {
                // Resetting to 0 means that any later dialog counts from 1 again.
                PrivacyPolicyManager.setShowCount(0)

                // The key chosen here must match the one PrivacyPolicyManager.isAgreed reads.
                // China-region accounts and the no-account case use "sp_privacy_policy_is_agree",
                // and other regions use the "_en" key.
                if (AppComponents.accountManager().hasActiveAccount()) {
                    if (AppComponents.accountManager().account.info().isChinaRegion) {
                        GlobalPreferences.putBoolean(context, "sp_privacy_policy_is_agree", true)
                    } else {
                        GlobalPreferences.putBoolean(context, "sp_privacy_policy_is_agree_en", true)
                    }
                } else {
                    GlobalPreferences.putBoolean(context, "sp_privacy_policy_is_agree", true)
                }

                // noinspection ConstantConditions
                (Evernote.getAppContext() as Evernote).run {
                    sendBroadcast(Intent("com.obnevio.action.USER_AGREE_PRIVACY"))
                    EvernoteJobIntentService.enqueueWork(EvernoteService::class.java, Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO"))
                    initApp()
                    try {
                        // Wrapped in try/catch so that a failure here does not skip the promo-code
                        // update, the callback or dismiss.
                        Countly.sharedInstance().changeDeviceIdWithMerge(DisplayUtils.getDeviceId())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    PromoCodeManager.getInstance(this).updateDeviceIdIfNeeded()
                }

                // The callback runs only after every side effect above has been started.
                callback.onAgreed()
                dismiss()
            }
            R.id.privacy_dialog_refuse -> {
                callback.onRefused()
                dismiss()
                // For example, on the third showing retryCount is 3, so refusing exits with status
                // 0 after the callback and dismiss. With 1 or 2 the dialog only closes.
                if (retryCount >= 3) {
                    exitProcess(0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        val dialogWindow = window
        dialogWindow?.setGravity(Gravity.CENTER)
        // Together these block back-press and outside taps, so only the two buttons can close the
        // dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        mContent = findViewById(R.id.privacy_dialog_content)
        mAgree = findViewById(R.id.privacy_dialog_agree)
        mRefuse = findViewById(R.id.privacy_dialog_refuse)
        mAgree.setOnClickListener(this)
        mRefuse.setOnClickListener(this)
        // A bootstrap profile URL is used only when an account is active and a profile is
        // selected. Otherwise the "landing_disclaimer_url" config value is used, with its built-in
        // default.
        val marketingUrl: String = if (AppComponents.accountManager().hasActiveAccount()) {
            if (null != Login.getInstance().selectedBootstrapProfile) {
                val settings = Login.getInstance().selectedBootstrapProfile!!.settings
                settings.marketingUrl
            } else {
                ConfigurationManager.getInstance().getConfig("landing_disclaimer_url", "https://www.notes.example")
            }
        } else {
            ConfigurationManager.getInstance().getConfig("landing_disclaimer_url", "https://www.notes.example")
        }

        val s = SpannableStringBuilder()
        val content = context.resources.getString(R.string.privacy_dialog_content)
        s.append(content)

        // Each span object is used for both the Chinese and the English match. Setting an attached
        // span again moves it, so if both names appear, the English position wins.
        val serviceTermsSpan = ServiceTermsSpan(this, marketingUrl)
        val serviceTermsSpanColorSpan = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))
        val privacyTermsSpan = PrivacyTermsSpan(this, marketingUrl)
        val privacyTermsSpanColorSpan = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))

        // The lengths 4 and 13 used below are the character counts of the Chinese names and of
        // "Service Terms" / "Privacy Terms".
        val serviceStartIndexCn = s.indexOf("服务条款")
        val privacyStartIndexCn = s.indexOf("隐私条款")
        val serviceStartIndexEn = s.indexOf("Service Terms")
        val privacyStartIndexEn = s.indexOf("Privacy Terms")

        // indexOf gives -1 when the name is absent, and this check then skips it. A name starting
        // at index 0 is skipped too.
        if (serviceStartIndexCn > 0) {
            s.setSpan(serviceTermsSpan, serviceStartIndexCn, serviceStartIndexCn + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(serviceTermsSpanColorSpan, serviceStartIndexCn, serviceStartIndexCn + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (privacyStartIndexCn > 0) {
            s.setSpan(privacyTermsSpan, privacyStartIndexCn, privacyStartIndexCn + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(privacyTermsSpanColorSpan, privacyStartIndexCn, privacyStartIndexCn + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (serviceStartIndexEn > 0) {
            s.setSpan(serviceTermsSpan, serviceStartIndexEn, serviceStartIndexEn + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(serviceTermsSpanColorSpan, serviceStartIndexEn, serviceStartIndexEn + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (privacyStartIndexEn > 0) {
            s.setSpan(privacyTermsSpan, privacyStartIndexEn, privacyStartIndexEn + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(privacyTermsSpanColorSpan, privacyStartIndexEn, privacyStartIndexEn + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        mContent.text = s
        // Without LinkMovementMethod, taps would not reach the ClickableSpan onClick handlers.
        mContent.movementMethod = LinkMovementMethod.getInstance()
    }
}
