/*
 * Shows the account's connected-services web page in a WebView and links a Google sign-in to that
 * account. onCreate finds the account from the host activity's intent. onCreateView builds the
 * WebView, sets an auth cookie, and loads the page once that cookie call completes. The Google API
 * client is built lazily, then connected in onStart and disconnected in onStop. When the sign-in
 * screen returns with request code 500, the token is associated with the account on an IO thread,
 * the outcome is shown in a snackbar and the page is reloaded.
 */
package com.evernote.ui

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.util.Pair
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import com.evernote.util.GoogleServicesUtil
import com.evernote.util.GoogleSignInHelper
import com.evernote.util.SnackbarUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.obnevio.evertask.R
import services.ServiceLocator
import errors.ErrorCode
import errors.ServiceException
import logging.Logger2
import query.QueryValue
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Action
import functionutils.RxDefaults
import io.reactivex.schedulers.Schedulers as IoSchedulers
import signin.GoogleAuthConstants
import java.util.concurrent.Callable

public open class ConnectedAccountsPreferenceFragment  : EvernotePreferenceFragment() {

    /**
     * Taken from the host activity in onCreate and used only to look up the account.
     */
    protected var intent: Intent? = null
    /**
     * Stays null when the intent names no account; onCreateView then returns no view, while
     * connectedServicesUrl and the sign-in association both dereference it with !!.
     */
    @JvmField
    protected var account: BaseAccount? = null
    /**
     * Assigned only in onCreateView after the account check, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var webView: WebView
    protected lateinit var progressBar: ProgressBar
    protected lateinit var progressDialog: ProgressDialog
    /**
     * Set in onDestroy and read by chromeClient so late progress callbacks leave the views alone.
     */
    @JvmField
    protected var destroyed: Boolean = false
    @JvmField
    protected var googleApiClient: GoogleApiClient? = null
    /**
     * Bound to the main looper in init.
     */
    @JvmField
    protected var handler: Handler

    /**
     * Appends the page path to the account's service URL, so a service URL S gives S +
     * "/ConnectedServices.action?layout=android"; it yields null when the account has no user
     * info.
     */
    protected val connectedServicesUrl: String?
        get() {
            val lrUserInfo = account!!.info()
            return if (lrUserInfo != null) {
                lrUserInfo.serviceUrl + "/ConnectedServices.action?layout=android"
            } else null
        }

    /**
     * Mirrors page load progress on the bar: a value of 40 shows the bar at 40, and 100 or more
     * hides it; any exception is logged and swallowed.
     */
    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        public override fun onProgressChanged(webView: WebView, i: Int) {
            try {
                super.onProgressChanged(webView, i)
                if (!destroyed) {
                    if (i >= 100) {
                        progressBar.setVisibility(View.GONE)
                        return
                    }
                    progressBar.setVisibility(View.VISIBLE)
                    progressBar.setProgress(i)
                }
            } catch (e: java.lang.Exception) {
                LOG.warn("onProgressChanged", e)
            }
        }
    }

    /**
     * Creates the client at most once. The result stays null when the Firebase component reports
     * no support or Google services are unavailable. Only a non-null client is cached, so later
     * calls check again. The attached listeners only log.
     */
    public fun getGoogleApiClient(): GoogleApiClient? {
        if (googleApiClient == null) {
            if (ServiceLocator.instance.get(activity, EvernoteComponent::class.java).getFirebaseComponent().getAvailability().supported) {
                val connectionFailedListener = object : GoogleApiClient.OnConnectionFailedListener {
                    public override fun onConnectionFailed(connectionResult: ConnectionResult) {
                        LOG.warn("initGoogleSignInButton.onConnectionFailed(): " + connectionResult.errorCode + " " + connectionResult.errorMessage, null)
                    }
                }
                val connectionCallbacks = object : GoogleApiClient.ConnectionCallbacks {
                    public override fun onConnected(bundle: Bundle?) {
                        LOG.info("initGoogleSignInButton.onConnected()", null)
                    }

                    public override fun onConnectionSuspended(i: Int) {
                        LOG.warn("initGoogleSignInButton.onConnectionSuspended()", null)
                    }
                }
                googleApiClient = if (!GoogleServicesUtil.isAvailable()) {
                    null
                } else {
                    val builder = GoogleApiClient.Builder(activity)
                    builder.addApi(GoogleAuthConstants.GOOGLE_SIGN_IN_API, GoogleSignInHelper.createSignInOptions())
                    builder.addOnConnectionFailedListener(connectionFailedListener)
                    builder.addConnectionCallbacks(connectionCallbacks)
                    builder.build()
                }
            }
        }
        return googleApiClient
    }


    /**
     * Only request code 500 is handled here; every request code still reaches super at the end.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Result of the Google sign-in flow
        if (requestCode == 500) {
            val resultFromIntent = GoogleAuthConstants.SIGN_IN_RESULT_API.getSignInResultFromIntent(intent)
            if (resultFromIntent.isSuccess()) {
                LOG.info("onActivityResult(): " + resultFromIntent.status, null)
                // The sign-in tokens as JSON, passed both to the association call and to the email
                // lookup.
                val idToken =
                    GoogleSignInHelper.getInstance().getTokensJson(intent)

                // Emits an empty value when association succeeds. On failure it emits the
                // ServiceException's error code, or UNKNOWN for any other error, so association
                // errors arrive as data rather than as Rx errors.
                val associateObs = Single.fromCallable(Callable {
                    LOG.info("associateObs()", null)
                    EvernoteService.associateOpenId2(
                        EvernoteService.getSessionForAccount(account!!),
                        idToken,
                        false
                    )
                    QueryValue.empty<ErrorCode>()
                })
                    .onErrorReturn { QueryValue.of(if (it is ServiceException) it.errorCode else ErrorCode.UNKNOWN) }
                    .subscribeOn(IoSchedulers.io())

                // Waits for both background calls and pairs the error code (null on success) with
                // the email string for the main-thread handler.
                Single.zip(
                    associateObs,
                    Single.fromCallable(Callable {
                        LOG.info("getEmailObs()", null)
                        GoogleSignInHelper.getInstance().getEmail2(idToken)
                        ""
                    }).subscribeOn(IoSchedulers.io()),
                    BiFunction { l: QueryValue<ErrorCode>, s: String ->
                        LOG.info("combine results: " + l.orNull() + " for email:" + s, null)
                        Pair(l.orNull(), s)
                    }

                ).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Any?> {
                        // Null first means success. OPENID_ALREADY_TAKEN shows the conflict
                        // message with the email, and any other code shows the generic failure.
                        // The page reloads in every case.
                        override fun accept(t: Any?) {
                            val aPair = t as Pair<ErrorCode?, String>
                            val first = aPair.first
                            val second = aPair.second
                            LOG.info("associate results: " + first + " for email:" + second, null)
                            if (first == null) {
                                SnackbarUtils.showSnackbarOnView(webView,
                                    R.string.sso_snackbar_success, 0)
                            } else {
                                when (first) {
                                    ErrorCode.OPENID_ALREADY_TAKEN -> {
                                        SnackbarUtils.showSnackbarFull(
                                            webView,
                                            Evernote.getAppContext().getString(
                                                R.string.sso_snackbar_associate_conflict,
                                                second
                                            ),
                                            null, null, 0
                                        )
                                    }
                                    else -> {
                                        SnackbarUtils.showSnackbarOnView(webView,
                                            R.string.sso_snackbar_associate_failure, 0)
                                    }
                                }
                            }
                            webView.loadUrl(connectedServicesUrl)
                        }

                    }, RxDefaults.ERROR_CONSUMER)
            } else if (resultCode != 0) {
                LOG.warn("onActivityResult(): " + resultFromIntent.status, null)
                SnackbarUtils.showSnackbarOnView(webView, R.string.sso_snackbar_associate_failure, 0)
            }
        }

        super.onActivityResult(requestCode, resultCode, intent)
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        activity.getApplicationContext()

        intent = activity.getIntent()
        account = AppComponents.accountManager().getAccountFromIntent(intent)
    }

    public override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        super.onCreateView(layoutInflater, viewGroup, bundle)
        // Without an account no view is built, so webView and progressBar stay uninitialized.
        if (account == null) {
            return null
        }
        val inflate: View = layoutInflater.inflate(R.layout.web_activity, viewGroup, false)
        webView = inflate.findViewById<View>(R.id.web_view) as WebView
        progressBar = inflate.findViewById<View>(R.id.load_progress) as ProgressBar
        val settings: WebSettings = webView.getSettings()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = 2

        webView.setWebViewClient(android.webkit.WebViewClient())
        // Cookies are accepted so the auth cookie set below reaches the page.
        CookieManager.getInstance().setAcceptCookie(true)
        webView.setWebViewClient(ConnectedAccountsWebClient(this))
        webView.setWebChromeClient(chromeClient)

        progressDialog = ProgressDialog(activity)
        progressDialog.requestWindowFeature(1)
        progressDialog.setMessage(getString(R.string.processing))
        // Built here so onStart has a client to connect.
        getGoogleApiClient()
        val connectedServicesUrl: String? = this.connectedServicesUrl
        // The page loads only after the auth cookie is set, and only if the fragment is still
        // attached to an activity.
        AppComponents.cookieUtil().setAuthCookie("connected accounts pref", null, account!!).subscribe(object : Action {
            public override fun run() {
                if (getActivity() != null) {
                    webView.loadUrl(connectedServicesUrl)
                }
            }
        })
        return inflate
    }

    public override fun onDestroy() {
        destroyed = true
        super.onDestroy()
    }

    companion object{
        protected val LOG: Logger2 = Logger2.create(ConnectedAccountsPreferenceFragment::class.java)
    }

    public override fun onResume() {
        super.onResume()
        Tracker.trackPageView("/connectedAcctSettings")
    }

    public override fun onStart() {
        super.onStart()
        // Connects only if a client was built; onStop disconnects the same instance.
        val lrger: GoogleApiClient? = googleApiClient
        lrger?.connect()
    }

    public override fun onStop() {
        super.onStop()
        val lrger: GoogleApiClient? = googleApiClient
        lrger?.disconnect()
    }

    init {
        destroyed = false
        handler = Handler(Looper.getMainLooper())
    }

}
