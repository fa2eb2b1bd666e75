/*
 * Runs the account-creation screen. It inflates one of two layouts, binds its views, and switches
 * between a full email and password form and an alternative sign-up layout, based on the
 * OPENID_GOOGLE feature flag and mShowFullRegisterPage. Bootstrap state from BootstrapManager
 * controls the register button: it stays disabled with a waiting label until bootstrap info is
 * handled through checkBootstrapState, onBootstrapInfoReceived or notifyVisible2, while bootstrap
 * errors open dialogs on the host activity. Password edits schedule delayed validation runnables
 * on one shared Handler, and these set check or error icons and popups. submit2 validates again,
 * stores the attempt in AppPreferences and asks the host for registration URLs, whose outcome
 * comes back through handleRegistrationResult and handleLoginResult.
 */
package com.evernote.ui.landing

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import services.ServiceLocator
import logging.Logger2
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.state.State
import com.evernote.client.UnsupportedVersionChecker
import com.evernote.client.gtm.tests.RegVisualCleanupTest
import com.evernote.client.tracker.Tracker
import com.evernote.constants.WebUrls
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.widget.EvernoteScrollView
import com.evernote.ui.widgetfle.WidgetFleActivity
import com.evernote.util.AppComponents
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.FeatureFlags
import com.evernote.util.RegistrationUtil
import com.obnevio.evertask.R
import com.obnevio.privacy.PrivacyPolicyManager
import edam.BootstrapInfo

/**
 * Registration screen of the landing flow, with email and password fields and an optional Google sign-up layout.
 */
open class RegistrationFragment<T : LandingActivityV7> :
    AuthDialogFragment<T>(), RegistrationResultHandler, LoginResultHandler {

    /**
     * Saved and restored with the fragment state. The password watcher sets it on any edit, and
     * once it is true refreshEmailSuggestion no longer overwrites the email field.
     */
    @JvmField
    @State
    protected var mbUserEdited = false

    /**
     * Saved and restored with the fragment state, and read from the SHOW_FULL_REGISTER_PAGE
     * argument only on a fresh creation. showFullRegisterLayout uses it to choose between the full
     * form and the alternative sign-up layout.
     */
    @JvmField
    @State
    protected var mShowFullRegisterPage: Boolean = false

    /**
     * Assigned in onCreate. validatePassword needs it for the too-short and too-long messages, so
     * it must not run before onCreate.
     */
    private lateinit var pluralsFormatter: PluralFormatter

    /**
     * Disabled with a waiting label in onCreateView, and enabled again only by
     * setRegisterButtonLabel.
     */
    protected var registerButton: TextView? = null

    protected var tryAgainButton: TextView? = null

    /**
     * Can be null before bindViews runs. The email getter then returns an empty string instead of
     * throwing.
     */
    @JvmField
    protected var emailField: TextView? = null

    /**
     * Unlike emailField, the password getter and validatePassword dereference this with !!, so
     * both need the view bound.
     */
    @JvmField
    protected var passwordField: EvernoteEditText? = null

    protected var disclaimerView: TextView? = null

    /**
     * Holds the latest email error text. The focus listener shows it again only while that text is
     * non-empty.
     */
    protected var emailPopup: TextView? = null

    protected var passwordPopup: TextView? = null

    /**
     * The last validation error. validatePassword writes it, and both verify runnables read it, so
     * an email failure may show a message that password validation produced.
     */
    @JvmField
    var errorMessage: String? = null

    /**
     * Assigned in onCreateView before bindViews is called. handleBootstrapInfo treats null as
     * meaning the views do not exist yet.
     */
    protected var rootView: ViewGroup? = null

    protected var googleSsoLayout: ViewGroup? = null

    protected var confirmEmailLayout: ViewGroup? = null

    protected var alreadyHaveAccountView: TextView? = null

    protected var scrollView: EvernoteScrollView? = null

    /**
     * Takes focus when back is pressed in the password field. The field then loses focus, and the
     * focus listener hides its popup.
     */
    @JvmField
    protected var focusStealerView: View? = null

    protected var errorView: TextView? = null

    /**
     * The four icons are switched in check and error pairs by setFieldConfirmation, so at most one
     * icon of each pair is visible through that method.
     */
    private var passwordErrorIcon: ImageView? = null

    private var emailErrorIcon: ImageView? = null

    private var passwordCheckIcon: ImageView? = null

    private var emailCheckIcon: ImageView? = null

    /**
     * Stays null until showFullRegisterLayout first runs. It acts as the guard that binds the
     * sign-up and sign-in listeners only once.
     */
    protected var signInButton: View? = null

    protected var signInButton2: View? = null

    /**
     * Cleared after onBootstrapError shows dialog 3976, so later bootstrap errors fall through to
     * the pending-dialog branch.
     */
    protected var shouldShowRegisterButton = true

    protected var ssoOrContainer: ViewGroup? = null

    /**
     * Lets onBootstrapError show dialog 1059 at most once per fragment instance.
     */
    protected var bootstrapErrorDialogPending = true

    @JvmField
    protected var yxRegisterMsgView: TextView? = null

    private var registrationTitleView: TextView? = null

    private var registrationTitleOpenKeyboardView: TextView? = null

    /**
     * Mirrors the last setUserVisibleHint value. updateRegisterMessage uses it to track the
     * message event only when the user can see the page.
     */
    private var visibleToUser: Boolean = false

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * validation runnables posted here change views.
     */
    protected val handler = Handler()

    /**
     * Cached singleton, read only by handleRegistrationResult. Every other method calls
     * BootstrapManager.getInstance() directly.
     */
    private val bootstrapManager = BootstrapManager.getInstance()

    /**
     * The same split-test check also controls the email hint in bindViews and the link color of
     * the disclaimer, so the layout and those details always switch together.
     */
    protected open fun getLayoutId(): Int {
        return if (RegVisualCleanupTest.showVisualChange()) {
            R.layout.landing_registration_fragment_v7_visual_cleanup
        } else {
            R.layout.landing_registration_fragment_v7
        }
    }

    /**
     * Half of the lookups go through the parameter and half through this.rootView, so rootView
     * must be assigned before this is called. onCreateView does that.
     */
    protected open fun bindViews(rootView: ViewGroup) {
        disclaimerView = rootView.findViewById<TextView>(R.id.landing_disclaimer)
        registerButton = rootView.findViewById<TextView>(R.id.landing_register_button)
        tryAgainButton = rootView.findViewById<TextView>(R.id.landing_try_again)
        errorView = rootView.findViewById<TextView>(R.id.landing_error)

        emailCheckIcon = rootView.findViewById<ImageView>(R.id.landing_email_check)
        passwordCheckIcon = rootView.findViewById<ImageView>(R.id.landing_password_check)
        emailErrorIcon = rootView.findViewById<ImageView>(R.id.landing_email_x)
        passwordErrorIcon = rootView.findViewById<ImageView>(R.id.landing_password_x)
        emailPopup = rootView.findViewById<TextView>(R.id.email_popup)
        passwordPopup = rootView.findViewById<TextView>(R.id.password_popup)
        emailField = rootView.findViewById<TextView>(R.id.landing_email)
        if (RegVisualCleanupTest.showVisualChange()) {
            // The hint is set only for the visual-cleanup layout. The other layout keeps whatever
            // hint it already has.
            emailField!!.setHint(R.string.email)
        }
        alreadyHaveAccountView = rootView.findViewById<TextView>(R.id.already_have_account_sign_in)
        passwordField = rootView.findViewById<EvernoteEditText>(R.id.landing_password)
        googleSsoLayout = this.rootView!!.findViewById<ViewGroup>(R.id.google_sso_layout)
        ssoOrContainer = this.rootView!!.findViewById<ViewGroup>(R.id.sso_or_container)
        confirmEmailLayout = this.rootView!!.findViewById<ViewGroup>(R.id.confirm_email_layout)
        scrollView = this.rootView!!.findViewById<EvernoteScrollView>(R.id.landing_scroll_view)
        focusStealerView = this.rootView!!.findViewById<View>(R.id.focus_stealer)
        emailPopup = this.rootView!!.findViewById<TextView>(R.id.email_popup)
        passwordPopup = this.rootView!!.findViewById<TextView>(R.id.password_popup)
        yxRegisterMsgView = this.rootView!!.findViewById<TextView>(R.id.yx_register_msg)
        registrationTitleView = this.rootView!!.findViewById<TextView>(R.id.registration_title)
        registrationTitleOpenKeyboardView = this.rootView!!.findViewById<TextView>(R.id.registration_title_open_keyboard)
        // The layout must contain yx_register_msg, because the !! on its layout params throws
        // otherwise.
        val msgView = yxRegisterMsgView
        LayoutMarginHelper.applyBottomMargin(
            msgView,
            msgView!!.layoutParams as LinearLayout.LayoutParams,
            resources
        )
    }

    /**
     * A null argument skips the keyboard. Any non-null value, even false, opens the keyboard on
     * the password field after 200 ms.
     */
    open fun fragmentWillBeShown(didInitWithBundle: Boolean?) {
        // Nothing to do if the views are not loaded
        if (emailField == null || passwordField == null) {
            logger.warn("fragmentWillBeShown - views are not loaded; aborting", null)
            return
        }
        refreshEmailSuggestion()
        if (didInitWithBundle != null) {
            DisplayUtils.showKeyboardDelayed(passwordField, 200)
        }
        refreshOpenIdGoogleLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The formatter is looked up through the host activity's service locator, once per
        // fragment creation.
        pluralsFormatter = ServiceLocator.get(
            hostActivity,
            PluralFormatterProvider::class.java
        ).getFormatter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // These are companion-level lateinit strings, shared by every instance.
        // handleRegistrationResult compares error text against them, so a view must have been
        // created before any registration result is handled.
        captchaErrorMessage = hostActivity.getString(R.string.invalid_captcha)
        accountExistsMessage = hostActivity.getString(R.string.account_exists)
        accountDeactivatedMessage = hostActivity.getString(R.string.account_deactivated)

        rootView = inflater.inflate(getLayoutId(), container, false) as ViewGroup

        bindViews(rootView!!)

        // "Already have an account? Sign in", with the sign-in part highlighted
        val commonSignInText =
            hostActivity.getString(R.string.sign_in_caps)
        // For example, if the prefix is "Have one?" and the sign-in text is "SIGN IN", the full
        // text is "Have one? SIGN IN" and the span colors indexes 10 to 17. indexOf takes the
        // first match, so a prefix that already contains the sign-in text would move the start of
        // the span earlier.
        val fullSignInText =
            hostActivity.getString(R.string.already_have_account) + " " + commonSignInText
        val builder = SpannableString(fullSignInText)
        builder.setSpan(
            ForegroundColorSpan(
                hostActivity.resources.getColor(R.color.new_evernote_green)
            ),
            fullSignInText.indexOf(commonSignInText),
            fullSignInText.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        alreadyHaveAccountView?.text = builder
        rootView!!.setBackgroundColor(hostActivity.resources.getColor(R.color.white))

        registerButton!!.setOnClickListener(buttonClickListener)

        // fill the disclaimer placeholders with empty values
        disclaimerView!!.text = String.format(
            hostActivity.getString(R.string.registration_disclaimer),
            "",
            "",
            "",
            ""
        )

        emailField!!.setOnClickListener(BackPressedClickListener(this))
        passwordField!!.setOnKeyListener(EnterKeyListener(this))
        // Only the password field gets the focus listener here. Its popup is hidden on blur and
        // shown again on focus while still invalid.
        passwordField!!.onFocusChangeListener = fieldFocusListener
        passwordField!!.transformationMethod = PasswordTransformationMethod()
        passwordField!!.addTextChangedListener(passwordTextWatcher)

        //populate fields from preference
        val preSignInUsername: String? = AppPreferences.regAttemptedEmail.get()
        if (!TextUtils.isEmpty(preSignInUsername)) {
            emailField!!.text = preSignInUsername
        }

        // The button stays disabled until bootstrap info is handled. checkBootstrapState runs next
        // and can enable it at once if the info is already cached.
        registerButton!!.isEnabled = false
        registerButton!!.setText(R.string.waiting_for_connection)
        refreshForSplitTestGroup()

        // check for bootstrap info and error
        checkBootstrapState()

        val arg = arguments
        // Reading the argument only on a fresh creation lets a restored mShowFullRegisterPage win
        // over the original argument.
        if (savedInstanceState == null && arg != null) {
            mShowFullRegisterPage = arg.getBoolean("SHOW_FULL_REGISTER_PAGE", false)
        }

        if (verboseLogging) {
            logger.debug("onCreateView - mShowFullRegisterPage:" + mShowFullRegisterPage, null)
        }

        // before we start this fragment, make sure we've got a selected profile
        BootstrapManager.getInstance().ensureBootstrapProfile()

        refreshRegisterButton()

        registerButton!!.setOnClickListener(buttonClickListener)

        // fill the disclaimer placeholders with empty values
        disclaimerView!!.text = String.format(
            hostActivity.getString(R.string.registration_disclaimer),
            "",
            "",
            "",
            ""
        )

        val fieldBackListener = object : EvernoteEditText.BackPressListener {
            override fun onBackPressed() {
                // move focus away from the password field on back
                focusStealerView!!.requestFocus()
            }
        }

        // This runs after the preference prefill, so an email saved by onSaveInstanceState takes
        // precedence over regAttemptedEmail.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_PREFILL_USERNAME)) {
            emailField!!.text = savedInstanceState.getString(BUNDLE_KEY_PREFILL_USERNAME)
        }
        passwordField!!.setBackListeningInterface(fieldBackListener)

        refreshForSplitTestGroup()

        refreshOpenIdGoogleLayout()

        return rootView!!
    }

    /**
     * Acts only when the flag is on. When it is off the current visibility is left alone, and
     * refreshForSplitTestGroup handles that case.
     */
    protected open fun refreshOpenIdGoogleLayout() {
        val isOpenIdGoogle = AppComponents.features()
            .isEnabled(
                FeatureFlags.Feature.OPENID_GOOGLE,
                account
            )
        if (isOpenIdGoogle) {
            showFullRegisterLayout()
        }
    }

    override fun onResume() {
        logger.debug("onResume", null)
        super.onResume()

        // if we made it here, make sure we've got a selected profile
        BootstrapManager.getInstance().ensureBootstrapProfile()
        checkBootstrapState()
        refreshEmailSuggestion()
        updateDisclaimerText()
        updateRegisterMessage()
    }

    /**
     * Info wins over error. An error is reported only when it is non-empty, both when the wrapper
     * exists without info and when no wrapper exists.
     */
    private fun checkBootstrapState() {
        val wrapper = BootstrapManager.getInstance().getBootstrapWrapper()
        if (wrapper != null) {
            if (wrapper.info != null) {
                handleBootstrapInfo()
            } else if (!TextUtils.isEmpty(hostActivity.bootstrapError)) {
                onBootstrapError(hostActivity.bootstrapError)
            }
        } else if (!TextUtils.isEmpty(hostActivity.bootstrapError)) {
            onBootstrapError(hostActivity.bootstrapError)
        }
    }

    /**
     * Computed once at construction, and true when billing is disabled.
     */
    protected val verboseLogging: Boolean = !Evernote.isBillingEnabled()

    // Shows the unsupported-version dialog when needed; returns true if it was shown
    private fun checkUnsupportedVersion(): Boolean {
        // Besides showing dialog 3976, this sets mShouldShowDialog on the host. Callers stop their
        // own flow when it returns true.
        if (!UnsupportedVersionChecker.getLastSupportedResult()) {
            logger.debug(
                "checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false",
                null
            )
            hostActivity.betterShowDialog(3976)
            hostActivity.mShouldShowDialog = true
            return true
        }
        return false
    }

    /**
     * Open so subclasses can change the destination. Both dialogs in buildDialog route their
     * sign-in action through it.
     */
    protected open fun showLoginPage() {
        hostActivity.showLoginPage(false, true, false, false, false)
    }

    /**
     * When a profile is selected, the label and the enabled state change only once bootstrap info
     * exists. Without a profile, the locale alone picks the site name and the button is enabled
     * regardless. For example, with no profile and a non-Chinese locale, setRegisterButtonLabel
     * receives the second literal and the error and try-again views are hidden.
     */
    protected open fun refreshRegisterButton() {
        var tmpSiteName = "印象时间"
        val profile = BootstrapManager.getInstance().getSelectedBootstrapProfile()

        if (profile != null) {
            val settings = BootstrapManager.getInstance().getSelectedBootstrapProfile()
            if (settings != null) {
                // only the China profile keeps the local site name
                if (!"Evernote-China".equals(
                        BootstrapManager.getInstance().getSelectedBootstrapProfile()
                            .getName()
                    )
                ) {
                    tmpSiteName = "Evernote"
                }

                // once bootstrap info is available, select the default profile
                val bootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper()
                if (bootstrapWrapper != null) {
                    val bootstrapInfo = bootstrapWrapper.info
                    if (bootstrapInfo != null) {
                        // Once info is present, the profile at index 0 is selected again on every
                        // refresh, replacing any earlier selection.
                        BootstrapManager.getInstance().selectProfile(0)
                        setRegisterButtonLabel(tmpSiteName)
                        errorView!!.visibility = View.GONE
                        tryAgainButton!!.visibility = View.GONE
                    }
                }
            }
        } else {
            if (!ChinaNetworkUtil.isChineseLocale(hostActivity.resources.configuration.locale)) {
                tmpSiteName = "Evernote"
            }
            setRegisterButtonLabel(tmpSiteName)
            errorView!!.visibility = View.GONE
            tryAgainButton!!.visibility = View.GONE
        }
    }

    /**
     * The email getter trims the text, so the saved value has no surrounding whitespace.
     * onCreateView restores it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // keep the entered email so it can be restored
        outState.putString(BUNDLE_KEY_PREFILL_USERNAME, email)
        super.onSaveInstanceState(outState)
    }

    override fun getDialogId(): Int {
        return 1050
    }

    /**
     * Only ids 1053 and 1054 are built here, and every other id returns null.
     */
    override fun buildDialog(dialogId: Int): Dialog? {
        when (dialogId) {
            // if email is in use
            1053 -> {
                // The RegistrationFragmentFromWechat subclass gets its own title and message. The
                // OK and sign-in buttons are the same for both.
                val isWechat = this is RegistrationFragmentFromWechat
                return hostActivity.buildErrorNeutralActionDialog(
                    hostActivity.getString(
                        if (isWechat) R.string.wechat_account_exist_title else R.string.register_error
                    ),
                    hostActivity.getString(
                        if (isWechat) R.string.wechat_account_exist_desc else R.string.email_in_use_dialog
                    ),
                    hostActivity.getString(R.string.ok),
                    hostActivity.getString(R.string.sign_in),
                    object : Runnable {
                        override fun run() {
                            showLoginPage()
                        }
                    })
            }
            // if can't log into newly created account
            1054 -> return hostActivity.buildErrorDialog(
                hostActivity.getString(R.string.register_error), hostActivity.getString(R.string.registered_but_cant_login),
                hostActivity.getString(R.string.ok), object : Runnable {
                    override fun run() {
                        showLoginPage()
                    }
                }, false
            )
        }
        return null
    }

    /**
     * Dispatches by view id, and any other id does nothing. The try-again branch resets the label
     * and requests bootstrap info again.
     */
    private val buttonClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.landing_register_button -> {
                    submit2()
                }
                R.id.landing_try_again -> {
                    registerButton!!.setText(R.string.waiting_for_connection)
                    hostActivity.getBootstrapInfo()
                }
            }
        }
    }

    /**
     * Handles the info before refreshing the suggestion and the layout, because
     * handleBootstrapInfo may select a profile that those refreshes then read.
     */
    override fun onBootstrapInfoReceived(info: BootstrapInfo) {
        logger.debug("bootstrapInfoReceived", null)
        handleBootstrapInfo()

        // update the email field with a suggestion
        refreshEmailSuggestion()
        refreshOpenIdGoogleLayout()

        // update the disclaimer if we got the bootstrap info
        updateDisclaimerText()
        updateRegisterMessage()
    }

    /**
     * The error text is not used. For example, if the version is unsupported, the first call shows
     * 3976 and clears the flag, the next call shows 1059, and later calls do nothing.
     */
    override fun onBootstrapError(error: String?) {
        if (shouldShowRegisterButton && !UnsupportedVersionChecker.getLastSupportedResult()) {
            hostActivity.betterShowDialog(3976)
            shouldShowRegisterButton = false
        } else if (bootstrapErrorDialogPending) {
            hostActivity.betterShowDialog(1059)
            bootstrapErrorDialogPending = false
        }
    }

    /**
     * Returns early before onCreateView. With no selected profile it also does nothing, so the
     * register button stays disabled.
     */
    private fun handleBootstrapInfo() {
        logger.debug("handleBootstrapInfo", null)
        if (rootView == null) {
            logger.debug("handleBootstrapInfo - not initialized yet, so returning.", null)
            return
        }
        val selectedBootstrapProfile = BootstrapManager.getInstance()
            .getSelectedBootstrapProfile()
        if (selectedBootstrapProfile != null) {
            // make sure we've got a selected profile
            BootstrapManager.getInstance().ensureBootstrapProfile()

            // set the disclaimer text
            disclaimerView!!.movementMethod = LinkMovementMethod.getInstance()
            // The raw disclaimer resource is turned into HTML and then parsed. LinkMovementMethod
            // makes the resulting links respond to taps.
            val safeDisclaimerText =
                WebUrls.getDisclaimerHtml(hostActivity.getString(R.string.registration_disclaimer), null)
            disclaimerView!!.text = Html.fromHtml(safeDisclaimerText)
            disclaimerView!!.setLinkTextColor(hostActivity.resources.getColor(if (RegVisualCleanupTest.showVisualChange()) R.color.new_evernote_green else R.color.landing_link_text))

            refreshRegisterButton()
        }
    }

    /**
     * Sets the disclaimer text once bootstrap profiles are available.
     */
    private fun updateDisclaimerText() {
        // Unlike handleBootstrapInfo, this needs at least one profile in the bootstrap info and
        // takes its text from the host activity, so whichever of the two runs last sets the
        // disclaimer.
        if (disclaimerView == null) {
            return
        }
        val bootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper()
        if (bootstrapWrapper != null) {
            val info = bootstrapWrapper.info
            if (info != null && info.getProfiles() != null && info.getProfiles().size > 0) {
                disclaimerView!!.movementMethod = LinkMovementMethod.getInstance()
                val disclaimerText = hostActivity.getDisclaimerText(null)
                disclaimerView!!.text = Html.fromHtml(
                    disclaimerText
                )
                disclaimerView!!.setLinkTextColor(hostActivity.resources.getColor(if (RegVisualCleanupTest.showVisualChange()) R.color.new_evernote_green else R.color.landing_link_text))
            }
        }
    }

    /**
     * Follows the same choice as checkBootstrapState, but on info it calls
     * onBootstrapInfoReceived, which also refreshes the suggestion, layout, disclaimer and
     * message. The split-test refresh runs in every case.
     */
    override fun notifyVisible2() {
        if (hostActivity == null) {
            logger.warn("notifyVisible(): null mActivity", null)
            return
        }
        val bootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper()
        if (bootstrapWrapper != null) {
            val info = bootstrapWrapper.info
            if (info != null) {
                onBootstrapInfoReceived(info)
            } else {
                val error = hostActivity.bootstrapError
                if (!TextUtils.isEmpty(error)) {
                    onBootstrapError(error)
                }
            }
        } else {
            val error = hostActivity.bootstrapError
            if (!TextUtils.isEmpty(error)) {
                onBootstrapError(error)
            }
        }
        refreshForSplitTestGroup()
    }

    override fun handleLoginResult(intent: Intent): Boolean {
        // A missing status reads as 0, which falls into the failure branch below.
        val status: Int = intent.getIntExtra("status", 0)
        val msg: String? = intent.getStringExtra("error")
        logger.info("handleLoginStatus()::result=$status mesg=$msg", null)
        val activity = hostActivity ?: run {
            logger.warn("handleLoginResult(): mActivity is null", null)
            return false
        }
        // The current dialog is cleared before any branch runs. Only the generic failure path sets
        // it again, to 1054.
        activity.mCurrentDialog = null
        // statuses 1, 4 and 5 need no handling here
        if (status != 1 && status != 4 && status != 5) {
            // On failure statuses the error extra is required, because msg is dereferenced with
            // !!. The checks run in order: association, then authentication required, which
            // returns false so it is not handled here, then unsupported version, then the generic
            // dialog.
            if (msg!! == activity.getString(R.string.sso_associate_desc)) {
                hostActivity.startOpenIdAssociation(intent.getStringExtra("extra"))
                return true
            }
            if (msg == hostActivity.getString(R.string.sso_authentication_required)) {
                return false
            }
            logger.error(msg, null)
            if (checkUnsupportedVersion()) return true

            hostActivity.msDialogMessage = hostActivity.getString(R.string.registered_but_cant_login)
            hostActivity.mCurrentDialog = 1054
            // If a dialog cannot be shown now, mShouldShowDialog is raised with mCurrentDialog
            // already set to 1054.
            if (canShowDialogNow) {
                hostActivity.betterShowDialog(1054)
            } else {
                hostActivity.mShouldShowDialog = true
            }
            return true
        }
        return false
    }

    /**
     * Always returns false, so this fragment does not handle registration URL results.
     */
    override fun handleRegistrationUrlsResult(intent: Intent): Boolean {
        return false
    }

    override fun handleRegistrationResult(intent: Intent): Boolean {
        // Cleared first, so the registering flag resets for every result, including success.
        bootstrapManager.setRegistering(false)
        val status: Int = intent.extras!!.getInt("status", 0)
        // For an association error the email comes from the result intent rather than the field,
        // and the account_exists branch compares that email with the field.
        val email: String? = if (RegistrationUtil.hasOpenIdAssociateError(intent)) {
            intent.getStringExtra("email")
        } else {
            this.email
        }
        val password: String = this.password
        logger.debug(
            "handleRegisterResult() for::email=" + email + "::result=" + status + "::status=" + intent.extras!!
                .getString("error"), null
        )
        // Status 1 is tracked as success and returns false, leaving any further handling outside
        // this method.
        if (status == 1) {
            Tracker.trackEvent("account_signup", "success_yx_signup", "en_signup_redirect", 1L)
            return false
        }
        val statusMsg: String? = intent.extras!!.getString("error")
        if (!TextUtils.isEmpty(statusMsg)) {
            Tracker.trackEvent("internal_android_register", "failure", "registration/$statusMsg", 0L)
        }
        // Any status other than 1 needs an error extra, because of the !!. Captcha is detected by
        // substring and the next two checks by equality, so the order of the branches decides the
        // outcome when several messages could match.
        if (statusMsg!!.contains(captchaErrorMessage)) {
            // Captcha required: show the captcha screen and keep the credentials in the activity intent.
            hostActivity.showFragment("CAPTCHA_FRAGMENT_TAG")
            // The credentials are written onto the activity's intent, so they are still there
            // after the switch to the captcha screen.
            val i: Intent = hostActivity.getIntent()
            i.putExtra("email", email)
            i.putExtra("password", password)
            hostActivity.setIntent(i)
        } else if (statusMsg == hostActivity.getString(R.string.cant_register)) {
            hostActivity.showRegisterError(statusMsg + " " + hostActivity.getString(R.string.please_try_again_later))
        } else if (RegistrationUtil.isEmailConflict(intent) && hostActivity != null) {
            hostActivity.betterShowDialog(1056)
        } else if (RegistrationUtil.hasOpenIdAssociateError(intent)) {
            hostActivity.startOpenIdAssociation(email)
        } else if (statusMsg == hostActivity.getString(R.string.account_exists)) {
            // The email field is marked only when the result is for the email currently in the
            // field.
            if (email!! == this.email) {
                setFieldConfirmation(true, false)
                emailPopup!!.text = statusMsg
            }
            hostActivity.msDialogMessage = hostActivity.getString(R.string.email_in_use_dialog)
            hostActivity.mCurrentDialog = 1053
            if (canShowDialogNow) {
                hostActivity.betterShowDialog(1053)
            } else {
                hostActivity.mShouldShowDialog = true
            }
        } else {
            // These substring checks catch messages that contain the deactivated or exists text
            // without being equal to them. Both can apply before the generic error is shown.
            if (statusMsg.contains(accountDeactivatedMessage) && email!! == this.email) {
                setFieldConfirmation(true, false)
                emailPopup!!.setText(R.string.account_deactivated)
            }
            if (statusMsg.contains(accountExistsMessage) && email!! == this.email) {
                setFieldConfirmation(true, false)
                emailPopup!!.setText(R.string.account_exists)
            }
            hostActivity.showRegisterError(statusMsg)
        }
        return true
    }

    protected open fun submit2() {
        // Bootstrap info is requested on every submit. The finally block saves the landing state
        // even after an early return or an exception.
        hostActivity.getBootstrapInfo()
        try {

            // Make sure we've got a selected profile
            BootstrapManager.getInstance().ensureBootstrapProfile()
            if (checkUnsupportedVersion()) {
                return
            }
            // Cancels any pending delayed validation, so it cannot change the icons after this
            // submit's own checks.
            handler.removeCallbacks(verifyEmailRunnable)
            handler.removeCallbacks(verifyPasswordRunnable)
            val email: String = this.email
            val password: String = this.password
            Tracker.trackEvent("internal_android_register", "submit", "attempt", 0L)
            Tracker.trackEventWithParams("account_signup", "click_btn_yx_signup", "en_signup_redirect", null)
            logger.debug("submit()::email=$email", null)
            // Checks run in order: email, password, then network. The first failure ends the
            // submit before the progress dialog appears.
            if (hostActivity != null && !hostActivity.validateEmail(
                    email
                )
            ) {
                handleInvalidEmail(email, object : LandingListener {})
                return
            } else if (!validatePassword(password)) {
                // The null message keeps the msDialogMessage that validatePassword has just set,
                // so the dialog shows the specific password error.
                showRegistrationError(null, "passwordValidation")
                return
            }
            if (DisplayUtils.isNetworkUnreachable(hostActivity)) {
                showRegistrationError(
                    hostActivity.getString(R.string.network_is_unreachable),
                    "networkUnreachable"
                )
                return
            }
            hostActivity.showGenericProgressDialog()
            // The attempt is stored before requesting URLs. onCreateView later prefills the email
            // from regAttemptedEmail.
            AppPreferences.regAttemptedEmail.set(this.email)
            AppPreferences.regAttemptedMobile.clear()
            AppPreferences.regAttemptedPass.set(this.password)
            AppPreferences.regOneClick.set(false)
            hostActivity.requestRegistrationUrls()
        } finally {
            WidgetFleActivity.saveNewLandingState(hostActivity, true)
        }
    }

    /**
     * In this class an invalid email ends submit2 silently, because this does nothing.
     */
    protected open fun handleInvalidEmail(email: String?, listener: LandingListener) {
        // Can be overwritten by subclasses
    }

    /**
     * A null message leaves the host's previous msDialogMessage in place. The type only labels the
     * tracking event.
     */
    fun showRegistrationError(msDialogMessage: String?, type: String) {
        Tracker.trackEvent("internal_android_register", "failure", type, 0L)
        if (msDialogMessage != null) {
            hostActivity.msDialogMessage = msDialogMessage
        }
        hostActivity.mCurrentDialog = 1052
        logger.debug("showRegistrationErrorDialog(): launching REGISTRATION_ERROR dialog", null)
        hostActivity.betterShowDialog(1052)
    }

    /**
     * Shows either the Google sign-up layout or the full registration form.
     */
    protected open fun showFullRegisterLayout() {
        // When mShowFullRegisterPage is true, the register button, the confirm section and the
        // separator show while the SSO layout hides. When it is false, only the SSO layout shows.
        registerButton!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        registerButton!!.setText(R.string.create_account_caps)
        confirmEmailLayout!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        googleSsoLayout!!.visibility = if (mShowFullRegisterPage) View.GONE else View.VISIBLE
        ssoOrContainer!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        // On the full page without the visual change the disclaimer is always hidden. In every
        // other case the privacy manager decides.
        if (mShowFullRegisterPage && !RegVisualCleanupTest.showVisualChange()) {
            disclaimerView!!.visibility = View.GONE
        } else {
            if (PrivacyPolicyManager.shouldShowPrivacy()) {
                disclaimerView!!.visibility = View.VISIBLE
            } else {
                disclaimerView!!.visibility = View.GONE
            }
        }
        // Listeners are bound only on the first call. Both sign-in views are bound with 1201.
        if (signInButton == null) {
            rootView!!.findViewById<View>(R.id.sign_up_button).setOnClickListener(FullRegisterListener(this))
            signInButton = rootView!!.findViewById<View>(R.id.sign_in_button)
            signInButton2 = rootView!!.findViewById<View>(R.id.sign_in_button_2)
            hostActivity.bindSignInButton(signInButton, 1201)
            hostActivity.bindSignInButton(signInButton2, 1201)
        }
    }

    override fun onSplitTestRefresh() {
        refreshForSplitTestGroup()
    }

    /**
     * minProfileLength is ignored, and a null context throws. getTitle returns an empty string
     * instead.
     */
    override fun getCreateAccountLabel(context: Context?, minProfileLength: Int): String {
        return context!!.getString(R.string.create_account_caps)
    }

    override fun getTitle(context: Context?, position: Int): CharSequence {
        return context?.getString(R.string.create_account_caps) ?: ""
    }

    /**
     * The layout logic runs only when all three views are bound. With the flag off it shows the
     * plain email form and hides the SSO layout and the separator.
     */
    open fun refreshForSplitTestGroup() {
        if (alreadyHaveAccountView != null) {
            alreadyHaveAccountView!!.visibility = View.VISIBLE
            alreadyHaveAccountView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    hostActivity.showLoginPage(false, true, false, false, false)
                }
            })
        } else {
            logger.debug("refreshForSplitTestGroup - mAlreadyHaveAccountView is null", null)
        }
        if (registerButton != null && googleSsoLayout != null && confirmEmailLayout != null) {
            val isOpenIdGoogle = AppComponents.features()
                .isEnabled(
                    FeatureFlags.Feature.OPENID_GOOGLE,
                    account
                )
            if (isOpenIdGoogle) {
                showFullRegisterLayout()
            } else {
                registerButton!!.visibility = View.VISIBLE
                confirmEmailLayout!!.visibility = View.VISIBLE
                googleSsoLayout!!.visibility = View.GONE
                ssoOrContainer!!.visibility = View.GONE

                if (PrivacyPolicyManager.shouldShowPrivacy()) {
                    disclaimerView!!.visibility = View.VISIBLE
                } else {
                    disclaimerView!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Re-validates the password once the user pauses typing.
     */
    internal val passwordTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Debounces validation. Each edit hides the icons and popup, cancels the pending check
        // and, if text remains, schedules a new one. Typing three characters quickly therefore
        // runs one check 1200 ms after the last key, and clearing the field cancels the check
        // without scheduling another.
        override fun afterTextChanged(s: Editable) {
            mbUserEdited = true
            hideFieldConfirmation(false)
            handler.removeCallbacks(verifyPasswordRunnable)
            if (s.isNotEmpty()) {
                handler.postDelayed(verifyPasswordRunnable, 1200L)
            }
        }
    }

    private val fieldFocusListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            val isPassword = view!!.id == R.id.landing_password
            if (hasFocus) {
                if (isPassword) {
                    val s = (view as EditText).text.toString()
                    // On focus, the popup reappears only when it already holds text and the
                    // current input still fails validation.
                    if (passwordPopup != null && !TextUtils.isEmpty(passwordPopup!!.text)) {
                        if (!validatePassword(s)) {
                            passwordPopup!!.visibility = View.VISIBLE
                        }
                    }
                } else {
                    logger.debug("onFocusChange()::email is in focus", null)
                    val s = (view as EditText).text.toString()
                    if (emailPopup != null && !TextUtils.isEmpty(emailPopup!!.getText())) {
                        if (hostActivity != null && !hostActivity.validateEmail(s)) {
                            emailPopup!!.visibility = View.VISIBLE
                        }
                    }
                }
                // scroll the focused password field into view
                if (isPassword) {
                    // Delayed so the scroll happens after the layout settles, placing the field 20
                    // px below the top edge.
                    view.postDelayed(object : Runnable {
                        override fun run() {
                            scrollView!!.scrollTo(0, view.top - 20)
                        }
                    }, AUTOSCROLL_DELAY)
                }
            } else {
                // On blur only the popup of the field that lost focus is hidden. Its icons stay
                // visible.
                if (isPassword && passwordPopup != null) {
                    passwordPopup!!.visibility = View.GONE
                } else if (emailPopup != null) {
                    emailPopup!!.visibility = View.GONE
                }
            }
        }
    }

    protected val verifyEmailRunnable: Runnable = object : Runnable {
        override fun run() {
            // Removes any other pending copy of itself, so one check covers any repeated posts.
            handler.removeCallbacks(this)
            val s = email
            if (hostActivity != null && hostActivity.validateEmail(s)) {
                logger.debug("validateEmail()::$s::passed", null)
                setFieldConfirmation(true, true)
                emailPopup!!.visibility = View.GONE
            } else {
                logger.debug("validateEmail()::$s::failed", null)
                // The shared errorMessage is shown only when non-empty, and the popup becomes
                // visible only while the email field has focus.
                if (!TextUtils.isEmpty(errorMessage)) {
                    setFieldConfirmation(true, false)
                    emailPopup!!.text = errorMessage
                    if (emailField!!.hasFocus()) {
                        emailPopup!!.visibility = View.VISIBLE
                    }
                } else {
                    logger.warn("mVerifyEmailRunnable - trying to show error dialog with no error text; aborting", null)
                }
            }
        }
    }

    protected val verifyPasswordRunnable: Runnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            val s = password
            // validatePassword writes errorMessage before the failure branch reads it, so the
            // popup gets this check's message.
            if (validatePassword(s)) {
                setFieldConfirmation(false, true)
                passwordPopup!!.visibility = View.GONE
            } else {
                setFieldConfirmation(false, false)
                passwordPopup!!.text = errorMessage
                if (passwordField!!.hasFocus()) {
                    passwordPopup!!.visibility = View.VISIBLE
                }
            }
        }
    }

    open fun refreshEmailSuggestion() {
        if (emailField == null) {
            logger.error("refreshEmailEditTextAdapterAndText - mEditEmail is null; aborting", null)
            return
        }

        // list the emails
        val emailList: MutableList<String> = DisplayUtils.getAccountEmails()

        // determine whether we show the emailList list
        val suggest = ((!hostActivity.isFinishing) and (hostActivity.hasBootstrapInfoAndEmails()) and (emailList.size > 0))
        if (verboseLogging) {
            logger.debug("refreshEmailEditTextAdapterAndText - suggest = $suggest; mbUserEdited = $mbUserEdited", null)
        }

        // respect user input
        if (suggest && !mbUserEdited) {
            val newEmail = emailList[0]
            emailField!!.text = newEmail
            Tracker.trackEvent("internal_android_show", "PopulateCreateEmail", null, 0L)
        }
    }

    protected open fun setFieldConfirmation(emailOrPass: Boolean, valid: Boolean) {
        // Exceptions such as an unbound icon are logged rather than thrown, so a missing view does
        // not crash validation.
        try {
            // show the appropriate icon
            if (emailOrPass) {
                if (valid) {
                    emailCheckIcon!!.visibility = View.VISIBLE
                    emailErrorIcon!!.visibility = View.GONE
                } else {
                    emailCheckIcon!!.visibility = View.GONE
                    emailErrorIcon!!.visibility = View.VISIBLE
                }
            } else // password
            {
                if (valid) {
                    passwordCheckIcon!!.visibility = View.VISIBLE
                    passwordErrorIcon!!.visibility = View.GONE
                } else {
                    passwordCheckIcon!!.visibility = View.GONE
                    passwordErrorIcon!!.visibility = View.VISIBLE
                }
            }
        } catch (ex: Exception) {
            logger.error("setFieldConfirmation - exception thrown: ", ex)
        }
    }

    /**
     * The true argument selects the email field and false the password field, just as in
     * setFieldConfirmation. Exceptions are only logged here too.
     */
    protected open fun hideFieldConfirmation(emailOrPass: Boolean) {
        try {
            // hide the icons and popup of the field
            if (emailOrPass) {
                emailErrorIcon!!.visibility = View.GONE
                emailCheckIcon!!.visibility = View.GONE
                emailPopup!!.visibility = View.GONE
                emailPopup!!.text = ""
            } else {
                passwordErrorIcon!!.visibility = View.GONE
                passwordCheckIcon!!.visibility = View.GONE
                passwordPopup!!.visibility = View.GONE
                passwordPopup!!.text = ""
            }
        } catch (ex: Exception) {
            logger.error("hideFieldConfirmation - exception thrown: ", ex)
        }
    }

    /**
     * Always enables the button. With the flag on, siteName is ignored and the create-account
     * label is used. Otherwise siteName fills the format in start_using_service.
     */
    protected open fun setRegisterButtonLabel(siteName: String) {
        registerButton!!.isEnabled = true
        val isOpenIdGoogle = AppComponents.features()
            .isEnabled(
                FeatureFlags.Feature.OPENID_GOOGLE,
                account
            )
        if (isOpenIdGoogle) {
            registerButton!!.setText(R.string.create_account_caps)
        } else {
            val formatText = hostActivity.getString(R.string.start_using_service)
            registerButton!!.text = String.format(formatText, siteName)
        }
    }

    protected open fun updateRegisterMessage() {
        // Does nothing until a profile is selected and the view is bound.
        if (BootstrapManager.getInstance()
                .getSelectedBootstrapProfile() == null || yxRegisterMsgView == null
        ) {
            return
        }
        var msg = BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings()
            .getYXRegisterViewMsg()
        // The profile already holds the message in the app language.
        if (BootstrapManager.getInstance().isEnLoginOnly() && !TextUtils.isEmpty(msg) && BootstrapManager.getInstance().isChinaBuild()) {
            yxRegisterMsgView!!.visibility = View.VISIBLE
            yxRegisterMsgView!!.text = msg
            // Tracked only when the fragment is visible and its user visible hint is set, so
            // hidden pages do not count as views.
            if (isVisible && visibleToUser) {
                Tracker.trackEventWithParams("account_signup", "show_yx_signup_message", "en_signup_redirect", null)
            }
        } else {
            yxRegisterMsgView!!.visibility = View.GONE
        }
    }

    /**
     * The two titles swap visibility, so exactly one of them shows for each keyboard state when
     * both are bound.
     */
    override fun onSoftKeyboardStateChanged(isSoftKeyboardShowing: Boolean) {
        registrationTitleView?.apply {
            visibility = if (isSoftKeyboardShowing) View.GONE else View.VISIBLE
        }
        registrationTitleOpenKeyboardView?.apply {
            visibility = if (isSoftKeyboardShowing) View.VISIBLE else View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser = isVisibleToUser
    }

    /**
     * Validates the password; when invalid, stores the error message for the popup and dialog.
     */
    protected open fun validatePassword(password: String): Boolean {
        // The default message stays if checkPassword returns a code outside 1 to 5, and the result
        // then counts as invalid.
        var message = hostActivity.getString(R.string.invalid_password)
        var valid = false
        // 1 means valid, the other values name the failure
        when (DisplayUtils.checkPassword(password, passwordField!!.text.toString())) {
            1 -> {
                valid = true
            }
            2 -> {
                message = hostActivity.getString(R.string.password_required)
                valid = false
            }
            3 -> {
                // For example, code 3 formats the plural resource with N set to 6, and code 4 uses
                // 64.
                message = pluralsFormatter.format(
                    R.string.plural_password_too_short,
                    "N",
                    6.toString()
                )
                valid = false
            }
            4 -> {
                message = pluralsFormatter.format(
                    R.string.plural_password_too_long,
                    "N",
                    64.toString()
                )
                valid = false
            }
            5 -> {
                message = hostActivity.getString(R.string.invalid_password) + " " +
                    hostActivity.getString(R.string.please_try_again)
                valid = false
            }
        }
        // A valid result leaves errorMessage and msDialogMessage as they were.
        if (!valid) {
            errorMessage = message
            hostActivity.msDialogMessage = message
        }
        return valid
    }

    open val email: String
        get() = if (emailField == null) "" else emailField!!.text.toString().trim()

    open val password: String
        get() = passwordField!!.text.toString().trim()

    /**
     * AUTOSCROLL_DELAY sets the scroll delay in the focus listener. The lateinit messages are
     * shared across instances and set again on each onCreateView.
     */
    protected companion object {
        private const val AUTOSCROLL_DELAY = 200L
        private lateinit var captchaErrorMessage: String
        private lateinit var accountExistsMessage: String
        private lateinit var accountDeactivatedMessage: String
        private const val BUNDLE_KEY_PREFILL_USERNAME = "EXTRA_PREFILL_USERNAME"

        @JvmField
        protected val logger: Logger2 = Logger2.forClass(RegistrationFragment::class.java)

        // Records the id on the host before showing it, in the same order as
        // showRegistrationError.
        @JvmStatic
        fun showBetterDialog(fragment: RegistrationFragment<*>, dialogId: Int) {
            fragment.hostActivity.mCurrentDialog = dialogId
            fragment.hostActivity.betterShowDialog(dialogId)
        }
    }
}
