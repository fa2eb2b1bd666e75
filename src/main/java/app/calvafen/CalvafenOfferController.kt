/*
 * Fetches a per-user marketing offer at most once per day and shows it as a full-screen image
 * dialog. fetchOffer sends the request, and CalvafenOfferCallback passes the parsed reply to
 * handleResponse. handleResponse stores the strategy and calls showAlert on the current activity
 * when the stored group is null or differs from the offer's group. showAlert builds a single
 * dialog, wires the close and image listeners, logs a show event and records the shown group. The
 * strategy and dialog fields are shared state: the dismiss listener clears both, and a lifecycle
 * hook drops the dialog when its activity is destroyed.
 */
package app.calvafen

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.widget.AutoFitImageView
import com.evernote.ui.winback.WinbackOfferBaseStrategy
import com.evernote.ui.winback.WinbackOfferResponse
import com.evernote.util.AppComponents
import com.evernote.util.TimeUtils
import com.obnevio.evertask.R
import httpclient.HttpClient
import httprequest.HttpRequestBuilder
import logging.Logger2
import java.util.HashMap

/**
 * Calvafen Offer 控制类
 */
object CalvafenOfferController {

    /**
     * Holds the offer that is pending or on screen. handleResponse sets it, showAlert reads it,
     * and dismissal resets it to null.
     */
    private var strategy: WinbackOfferBaseStrategy? = null
    /**
     * Only one dialog is kept; showAlert builds a new one only while this is null.
     */
    private var dialog: Dialog? = null

    /**
     * The preference file holds both the last shown group and the last request time, under keys
     * prefixed with the user id.
     */
    private const val CALVAFEN_PREF_NAME = "calvafen_offer_prefe"
    private const val LAST_ALERT_CALVAFEN_OFFER_GRADE = "last_alert_calvafen_offer_grade"
    private const val LAST_REQUEST_CALVAFEN_OFFER_TIME = "last_request_calvafen_offer_time"
    private const val CALVAFEN_OFFER_ACTION = "calvafen_offer"
    private const val CALVAFEN_OFFER_LABEL = "alert_frame"

    /**
     * Dismisses only a dialog that is showing; the resulting dismiss callback then nulls both the
     * dialog and strategy fields.
     */
    @JvmStatic
    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    /**
     * Ignores responses that lack a result or discountInfo. Example: with stored group "A", an
     * offer of group "B" is shown and "B" is then stored, so another "B" offer is skipped while a
     * later "A" is shown.
     */
    @JvmStatic
    fun handleResponse(response: WinbackOfferResponse?) {
        if (response != null && response.result != null && response.result.discountInfo != null) {
            val prefGroupName = AppPreferences2.getStringValueFromFile(
                CALVAFEN_PREF_NAME,
                getPrefKey(LAST_ALERT_CALVAFEN_OFFER_GRADE),
                ""
            )

            // A null stored value shows the offer at once; any other stored value goes to the
            // comparison below.
            if (prefGroupName == null) {
                val calvafenStrategy = response.result.discountInfo
                strategy = calvafenStrategy
                showAlert(AppComponents.visibility().currentActivity())
                return
            }

            if (response.result.discountInfo.groupName != prefGroupName) {
                val calvafenStrategy = response.result.discountInfo
                strategy = calvafenStrategy
                showAlert(AppComponents.visibility().currentActivity())
            }
        }
    }

    /**
     * The argument is ignored; the field is always set to null.
     */
    fun clearStrategy(newStrategy: WinbackOfferBaseStrategy?) {
        strategy = null
    }

    /**
     * The argument is ignored; the field is always set to null.
     */
    fun clearDialog(dlg: Dialog?) {
        dialog = null
    }

    @JvmStatic
    fun trackClick(action: String) {
        trackEvent(action)
    }

    /**
     * Returns without showing for a null or finishing activity, for NewNoteActivity, or when no
     * strategy is set. If a dialog is already held it adds nothing, so repeated calls do not stack
     * a second dialog.
     */
    fun showAlert(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }

        if (activity is NewNoteActivity) {
            return
        }

        if (strategy != null) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "CalvafenOfferController alert " + "\n discountImageUrl:" + strategy?.discountImageUrl + " \n discountUrl:" + strategy?.discountUrl)
            }
            if (dialog == null) {
                // A finishing activity leaves dialog null, so the null-safe calls below on the
                // dialog are skipped.
                dialog = if (activity.isFinishing) {
                    null
                } else {
                    val dialog = Dialog(activity)
                    val contentView =
                        (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                            .inflate(R.layout.dialog_calvafen_offer, null)
                    // The half-transparent background, with FLAG_DIM_BEHIND cleared, shades the
                    // screen by color alone. The title feature is requested before setContentView,
                    // as Android requires.
                    dialog.window?.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(contentView)
                    // Calling setLayout after setContentView makes the window fill the whole
                    // screen.
                    dialog.window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
                    ivClose.setOnClickListener(CloseClickListener)

                    // The local copy lets Kotlin smart-cast the mutable field to non-null.
                    val curStrategy = strategy
                    if (curStrategy != null) {
                        val offerImageView =
                            contentView.findViewById<AutoFitImageView>(R.id.iv_calvafen_offer)
                        val imgPlaceHolder = R.drawable.icon_calvafen_default
                        // With no image URL, the placeholder drawable id itself is loaded. The
                        // same id is also shown during loading and on error.
                        offerImageView.setImg(
                            curStrategy.discountImageUrl ?: imgPlaceHolder,
                            imgPlaceHolder
                        )
                        offerImageView.setOnClickListener(
                            CalvafenClickListener(
                                curStrategy,
                                contentView,
                                activity
                            )
                        )
                    }

                    dialog
                }

                // Controller state is cleared on every dismissal, whether it comes from the close
                // button, an image click or the lifecycle hook.
                dialog?.setOnDismissListener(CalvafenDismissListener)
                // Keeps the singleton from holding the dialog after its activity is destroyed.
                dialog?.let { clearOnDestroy(activity, it) }
                dialog?.show()
                trackEvent("show")
                // The group is stored after showing, so handleResponse skips the same group next
                // time. A null group is stored as an empty string.
                val groupName = strategy?.groupName ?: ""
                AppPreferences2.writeStringToFile(
                    CALVAFEN_PREF_NAME,
                    getPrefKey(LAST_ALERT_CALVAFEN_OFFER_GRADE),
                    groupName
                )
            }
        }
    }

    /**
     * Does nothing in special display mode or without an account. The request time is saved before
     * the request is sent, so a failed request still counts as that day's attempt.
     */
    fun fetchOffer() {
        val context = Evernote.getAppContext()
        if (DisplayUtils.isSpecialMode(context)) {
            return
        }

        // 先判断用户是否登录
        if (AppComponents.accountManager().hasAccount()) {
            val lastRequestTime = AppPreferences2.getLongValueFromFile(
                CALVAFEN_PREF_NAME,
                getPrefKey(LAST_REQUEST_CALVAFEN_OFFER_TIME),
                0
            )
            // A value of 0 means this user has never requested an offer. A stored time that
            // TimeUtils.isSameDay treats as today stops the fetch; an older one lets it proceed.
            if (lastRequestTime != 0L && TimeUtils.isSameDay(lastRequestTime)) {
                return
            }
            AppPreferences2.writeLongToFile(
                CALVAFEN_PREF_NAME,
                getPrefKey(LAST_REQUEST_CALVAFEN_OFFER_TIME),
                System.currentTimeMillis()
            )
            val httpRequestBuilder: HttpRequestBuilder = HttpClient.getInstance().newRequestBuilder()
            // viewMode holds the active account's service URL, which is the base of the endpoint;
            // the request also carries that account's auth cookie.
            val viewMode = AppComponents.accountManager().activeAccountOrDefault.info().serviceUrl
            val builder = viewMode + "/third/marketing/calvaFenOffer/clientDiscount"
            httpRequestBuilder.url(builder)
            val authCookieValue = AppComponents.cookieUtil().getAuthCookieValue(
                AppComponents.accountManager().activeAccountOrDefault
            )
            httpRequestBuilder.addHeader("Cookie", authCookieValue)
            httpRequestBuilder.addParam("isItunes", "false")
            httpRequestBuilder.execute(CalvafenOfferCallback())
        }
    }

    /**
     * Watches only the owner activity. When it is destroyed, the callback unregisters itself and
     * dismisses the dialog only if the controller still holds that same dialog, so a newer dialog
     * is left alone.
     */
    private fun clearOnDestroy(owner: Activity, dlg: Dialog) {
        owner.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                if (a !== owner) return
                a.application.unregisterActivityLifecycleCallbacks(this)
                if (dialog === dlg) {
                    dlg.dismiss()
                    dialog = null
                }
            }
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        })
    }

    /**
     * Prefixes keys with the active user id, e.g. user 42 gives
     * "42_last_request_calvafen_offer_time", so accounts keep separate state.
     */
    private fun getPrefKey(key: String): String {
        val userId = AppComponents.accountManager().activeAccountOrDefault.userId
        return "${userId}_$key"
    }

    /**
     * Sends the event under the fixed action and label constants, adding the user id as an extra
     * only when an account exists. For example, trackClick sends "click" and showAlert sends
     * "show".
     */
    private fun trackEvent(action: String) {
        val extras = HashMap<String, String>()
        if (AppComponents.accountManager().hasAccount()) {
            val userId = AppComponents.accountManager().activeAccountOrDefault.userId
            extras["userid"] = "$userId"
        }

        Tracker.trackEvent(CALVAFEN_OFFER_ACTION, CALVAFEN_OFFER_LABEL, action, null, extras)
    }
}

/** Loads [model] (URL or drawable id) into this view, showing [placeholder] while loading and on failure. */
private fun ImageView.setImg(model: Any, placeholder: Int) {
    com.bumptech.glide.Glide.with(this).load(model).placeholder(placeholder).error(placeholder).into(this)
}
