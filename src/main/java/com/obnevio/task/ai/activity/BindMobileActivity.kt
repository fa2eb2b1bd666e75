/*
 * Shows a screen for binding a phone number, with a fragment placed inside a container. A tap
 * outside the container closes the screen. The fragment is given a ServiceApi that connects its
 * steps to app services. These steps are the feature check, sending a one-time password, binding
 * the number, checking the username and logging events. Once a number is bound, the account info
 * is updated and the activity finishes with RESULT_OK.
 */
package com.obnevio.task.ai.activity

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import app.api.ServiceApi
import app.auth.PhoneNumberInfo
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import com.evernote.util.PasswordResetHelper
import com.evernote.util.RegistrationUtil
import com.evernote.util.ToastUtils
import com.obnevio.bindmobile.databinding.LayoutActivityBindSampleBinding
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.bindmobile.vm.BindMobileViewModel
import com.obnevio.evertask.R
import io.reactivex.Single
import org.json.JSONObject
import java.util.HashMap

class BindMobileActivity : AppCompatActivity() {
    /**
     * Set in onCreate and used only after inflation.
     */
    private var binding: LayoutActivityBindSampleBinding? = null

    private val viewModel: BindMobileViewModel by viewModels()
    private var currentFragment: Fragment? = null
    /**
     * Passing zero for both animations removes the closing transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate, so the window lays out inside the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        super.onCreate(savedInstanceState)
        binding = LayoutActivityBindSampleBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        window.statusBarColor = Color.TRANSPARENT
        binding?.ivClose?.setOnClickListener(BackClickListener(this))
        // A tap on the background outside the container closes the screen.
        binding?.rootLayout?.setOnClickListener(CloseClickListener(this))
        binding?.containerBind?.apply {
            // Wrap-content height makes the container only as tall as the fragment, leaving the
            // rest of the root open to the closing tap.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The container consumes its own taps so they do not reach the root and close the
            // screen.
            setOnClickListener(NoOpClickListener.INSTANCE)
        }

        // A fragment the fragment manager restored under this tag is reused instead of adding a
        // second one.
        val mobileFragment = ((supportFragmentManager.findFragmentByTag(
            BindMobileFragment::class.java.name
        ) as? BindMobileFragment) ?: BindMobileFragment()).apply {
            // The property initializer for callback has already run when the activity was
            // constructed, so it is set by the time onCreate runs.
            pendingParams = callback
        }
        // currentFragment is always null at this point, so nothing is hidden. The fragment is
        // added unless the fragment manager has restored it.
        supportFragmentManager.beginTransaction().apply {
            currentFragment?.let { hide(it) }
            if (!mobileFragment.isAdded) add(
                R.id.container_bind,
                mobileFragment,
                BindMobileFragment::class.java.name
            )
            else show(mobileFragment)

            currentFragment = mobileFragment
        }.commitAllowingStateLoss()
    }

    /**
     * Carries out the fragment's requests using account, password-reset, registration and tracking
     * helpers.
     */
    private val callback = object : ServiceApi {
        override fun isEnabled(): Boolean {
            val features = AppComponents.features()
            // The flow is enabled only when the feature is on and billing is off.
            return features.isFeatureEnabled() && !Evernote.isBillingEnabled()
        }

        override fun fetchJsonAsync(mobile: String): Single<JSONObject> =
            PasswordResetHelper.sendOneTimePassword(mobile, false, false)

        override fun fetchJsonAsyncWithKey(mobile: String, opt: String): Single<JSONObject> =
            PasswordResetHelper.bindPhoneNumber(mobile, opt)

        // Checks the mobile number as a username against the current account's service URL and
        // returns that check's code.
        override fun getSyncStatus(mobile: String): Int {
            val accountManager = AppComponents.accountManager()
            val account = accountManager.account
            val info = account.info()
            return RegistrationUtil.checkUsername(
                info.serviceUrl,
                mobile
            )
        }

        // Called after a successful bind. It records the number on the account info, shows a
        // toast, then finishes with RESULT_OK.
        override fun clearCache(phoneNumber: String) {
            val phoneNumberInfo = PhoneNumberInfo()
            phoneNumberInfo.phoneNumber = phoneNumber
            AppComponents.accountManager().account.info().setBoundMobile(phoneNumberInfo)

            ToastUtils.showShortMessage(R.string.mobile_bind_success)
            setResult(RESULT_OK)
            finish()
        }

        override fun logEvent(
            category: String,
            action: String,
            label: String?,
            value: Long?,
            map: HashMap<String, String?>?
        ) {
            // The category, action, label and map reach the tracker; the value field is sent as 0.
            Tracker.trackEvent(
                category,
                action,
                label,
                0L,
                null,
                map
            )
        }
    }
}
