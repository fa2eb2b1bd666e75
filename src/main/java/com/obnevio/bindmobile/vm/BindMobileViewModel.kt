/*
 * Drives a mobile-number binding screen: it checks how a number is registered, requests an SMS
 * one-time password, submits the number plus code to bind, and records a popup analytics event.
 * Each public request first passes isNetworkAvailable, which posts a toast and stops the call when
 * no validated network exists. Work goes through the settable api field, by coroutine for the
 * registration check and by RxJava streams for the SMS and bind calls, whose JSON replies the
 * companion handlers parse with Gson. Results reach the UI only through LiveData written with
 * postValue, so any thread may update them. The api field must be set first: with it null, the SMS
 * and bind calls do nothing and the registration check posts null.
 */
package com.obnevio.bindmobile.vm

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ServiceApi
import com.google.gson.Gson
import com.obnevio.bindmobile.model.BindMobileRespModel
import com.obnevio.bindmobile.model.OneTimePasswordResponse
import com.obnevio.evertask.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import org.json.JSONObject
import app.track.AITrackParam

class BindMobileViewModel : ViewModel() {

    private val TAG = "BindMobileViewModel"

    /**
     * Holds a string resource id for a one-off tip; every error path in this class reports through
     * here via showErrorTip.
     */
    private val toastResLiveData = MutableLiveData<Int>()
    /**
     * Each public getter returns the same MutableLiveData it wraps, so observers receive the
     * writable object, not a read-only view.
     */
    val toastRes: MutableLiveData<Int>
        get() = toastResLiveData

    private val loadingLiveData = MutableLiveData<Boolean>()
    val loading: MutableLiveData<Boolean>
        get() = loadingLiveData

    /**
     * Filled only after a successful SMS request while api.isEnabled() is true; otherwise it stays
     * unset.
     */
    private val otpCodeLiveData = MutableLiveData<String?>()
    val otpCode: MutableLiveData<String?>
        get() = otpCodeLiveData

    /**
     * Null means the lookup threw or api was null, so observers must treat null as failure rather
     * than as zero.
     */
    private val registrationCountLiveData = MutableLiveData<Int?>()
    val registrationCount: MutableLiveData<Int?>
        get() = registrationCountLiveData

    private val smsSentLiveData = MutableLiveData<Boolean>()
    val smsSent: MutableLiveData<Boolean>
        get() = smsSentLiveData

    /**
     * Carries the code of the first error in a failed bind reply; it can be null when that reply
     * listed no errors.
     */
    private val errorCodeLiveData = MutableLiveData<String?>()
    val errorCode: MutableLiveData<String?>
        get() = errorCodeLiveData

    private val bindResultLiveData = MutableLiveData<Boolean>()
    val bindResult: MutableLiveData<Boolean>
        get() = bindResultLiveData

    var api: ServiceApi? = null

    /**
     * Requires the active network to report NET_CAPABILITY_VALIDATED, not just to exist; any
     * exception while querying counts as offline. On false it has already posted the network tip,
     * so callers only need to return.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val isAvailable = try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
        } catch (e: Throwable) {
            false
        }
        if (!isAvailable) {
            showErrorTip(R.string.txt_tip_retry_error_network)
        }
        return isAvailable
    }

    /**
     * postValue may be called from any thread; if several tips are posted before the main thread
     * runs, observers may see only the last one.
     */
    private fun showErrorTip(@StringRes res: Int) {
        toastResLiveData.postValue(res)
    }

    fun checkMobileRegistration(context: Context, mobile: String) {
        if (Logger.shared.isLoggable(4, null)) {
            Logger.shared.log(4, null, null, "Mobile_Bind: $TAG checkMobileRegistration mobile=$mobile")
        }
        if (!isNetworkAvailable(context)) {
            return
        }
        // Runs on viewModelScope, so the lookup is cancelled if the ViewModel is cleared before it
        // finishes.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The safe call yields null when api is unset, and that null is posted just like a
                // failure.
                val count = api?.getSyncStatus(mobile)
                registrationCountLiveData.postValue(count)
            } catch (e: Throwable) {
                registrationCountLiveData.postValue(null)
            }
        }
    }

    fun requestBindMobile(context: Context, mobile: String, otpCode: String) {
        if (Logger.shared.isLoggable(4, null)) {
            Logger.shared.log(4, null, null, "Mobile_Bind: $TAG requestBindMobile mobile=$mobile")
        }
        if (!isNetworkAvailable(context)) {
            return
        }
        try {
            // Loading is set before the stream is built; it is cleared in the success callback or
            // in the catch below.
            loadingLiveData.postValue(true)
            // onErrorReturnItem turns any upstream error into an empty JSONObject, so a failed
            // request still reaches handleBindMobileResponse and is judged there by whatever Gson
            // parses from {}.
            api?.fetchJsonAsyncWithKey(mobile, otpCode)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.onErrorReturnItem(JSONObject())?.subscribe({
                handleBindMobileResponse(this, it)
                loadingLiveData.postValue(false)
            }, Functions.ON_ERROR_MISSING)
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorTip(R.string.txt_tip_error_universal)
            loadingLiveData.postValue(false)
        }
    }

    fun requestSMSVerifyCode(context: Context, mobile: String) {
        if (Logger.shared.isLoggable(4, null)) {
            Logger.shared.log(4, null, null, "Mobile_Bind: $TAG requestSMSVerifyCode mobile=$mobile")
        }
        if (!isNetworkAvailable(context)) {
            return
        }
        try {
            // Same error-to-empty-object handling as the bind request, so the SMS handler always
            // receives a JSONObject.
            api?.fetchJsonAsync(mobile)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.onErrorReturnItem(JSONObject())?.subscribe(
                {
                    handleRequestSMSVerifyCodeResponse(this, it)
                },
                Functions.ON_ERROR_MISSING
            )
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorTip(R.string.txt_tip_error_universal)
        }
    }

    fun trackRegistrationPopup(trackLabel: String) {
        // Declared empty here, so the extras map built below stays empty for this event.
        val extraPairs = arrayOf<Pair<String, String?>?>()
        // GlobalScope is not tied to the ViewModel, so the tracking call still runs after the
        // screen is cleared.
        GlobalScope.launch(Dispatchers.IO) {
            val builder = AITrackParam.Builder()
            builder.setCategory(
                TRACK_CATEGORY_REGISTRATION_POPUP
            )
            builder.setLabel(trackLabel)
            val param = builder.build()
            // category is reassigned after build, so the value passed to trackEvent is this
            // constant, not the one set on the builder.
            param.category = TRACK_ACTION_REGISTRATION_POPUP_SHOW
            // Only pairs with a non-null value are passed on as extras.
            val extras = HashMap<String, String>()
            if (extraPairs.isNotEmpty()) {
                for (pair in extraPairs) {
                    if (pair != null) {
                        val second = pair.second
                        if (second != null) {
                            extras[pair.first] = second
                        }
                    }
                }
            }
            trackEvent(this@BindMobileViewModel, param.category, param.action, param.label, extras)
        }
    }

    companion object {
        private const val TRACK_CATEGORY_REGISTRATION_POPUP = "registration_popup"
        private const val TRACK_ACTION_REGISTRATION_POPUP_SHOW = "yx_ai"

        private fun handleRequestSMSVerifyCodeResponse(model: BindMobileViewModel, result: JSONObject?) {
            if (Logger.shared.isLoggable(4, null)) {
                Logger.shared.log(4, null, null, "Mobile_Bind: ${model.TAG} handleRequestSMSVerifyCodeResponse result=$result")
            }
            try {
                // A null result gives a null response, which takes the generic-error branch below.
                val response = if (result != null) {
                    Gson().fromJson(
                        result.toString(),
                        OneTimePasswordResponse::class.java
                    )
                } else null
                if (response == null) {
                    model.showErrorTip(R.string.txt_tip_error_universal)
                } else {
                    if (response.success) {
                        // The code is only exposed to observers when api.isEnabled() returns true;
                        // smsSent is posted regardless.
                        if (model.api?.isEnabled() == true) {
                            model.otpCodeLiveData.postValue(response.code)
                        }
                        model.smsSentLiveData.postValue(true)
                    } else {
                        model.smsSentLiveData.postValue(false)
                        // Only the first listed error decides the tip; an empty or null list gives
                        // a null code, which falls through to the generic tip.
                        val errorCode = if (response.errors.isNullOrEmpty()) {
                            null
                        } else {
                            response.errors[0].code
                        }
                        // Example: a first error code of "otp.limit.reached.error" selects
                        // txt_tip_request_sms_exceed_limit; either of the two recipient codes
                        // selects the invalid-mobile tip.
                        val tipRes = when {
                            TextUtils.equals(errorCode, "otp.too.often.error") -> R.string.mobile_opt_too_often

                            TextUtils.equals(errorCode, "otp.limit.reached.error") -> R.string.txt_tip_request_sms_exceed_limit

                            TextUtils.equals(errorCode, "SendOneTimePasswordAction.recipient.not.found") || TextUtils.equals(errorCode, "SendOneTimePasswordAction.recipientType.invalid") -> R.string.txt_tip_error_invalid_mobile

                            else -> R.string.txt_tip_error_universal
                        }
                        model.showErrorTip(tipRes)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                model.showErrorTip(R.string.txt_tip_error_universal)
            }
        }

        private fun handleBindMobileResponse(model: BindMobileViewModel, result: JSONObject?) {
            if (Logger.shared.isLoggable(4, null)) {
                Logger.shared.log(4, null, null, "Mobile_Bind: ${model.TAG} handleBindMobileResponse result=$result")
            }
            try {
                // With the bind request's error handling, this branch is reached only if an
                // emitted item is itself null.
                if (result == null) {
                    model.showErrorTip(R.string.txt_tip_error_universal)
                    model.bindResultLiveData.postValue(false)
                } else {
                    val response = Gson().fromJson(result.toString(), BindMobileRespModel::class.java)
                    // If Gson returns null, no LiveData is posted, so observers get neither a
                    // result nor a tip.
                    if (response != null) {
                        if (response.success) {
                            model.bindResultLiveData.postValue(true)
                        } else {
                            model.bindResultLiveData.postValue(false)
                            // On failure, the first error's code is posted without a toast,
                            // leaving the message choice to the observer of errorCode.
                            model.errorCodeLiveData.postValue(response.errors?.get(0)?.code)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                model.showErrorTip(R.string.txt_tip_error_universal)
                model.bindResultLiveData.postValue(false)
            }
        }

        private fun trackEvent(model: BindMobileViewModel, category: String?, action: String?, label: String?, extras: HashMap<String, String>) {
            // A null label is sent as an empty string; the event is dropped silently when api is
            // null.
            model.api?.logEvent(category, action, label ?: "", null, extras)
            if (Logger.shared.isLoggable(4, null)) {
                Logger.shared.log(4, null, null, "Mobile_Bind:【打点】category:$category action:$action label:$label extras:$extras")
            }
        }
    }
}
