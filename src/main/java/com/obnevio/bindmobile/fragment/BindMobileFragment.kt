/*
 * Runs a dialog that binds a mobile number in two steps: the send text checks the number's
 * registration through the activity-scoped BindMobileViewModel and, on status 200, requests an SMS
 * code; then the bind button or the keyboard's Done action submits the number and code together.
 * The fragment only pushes user input into the view model and reacts to its LiveData, each
 * observed with the view lifecycle, by showing the error tip, the progress layout or a 60-second
 * resend countdown on the send text. The send text stays disabled from the click until a failed
 * check, a failed SMS request or the end of the countdown. Text watchers on both inputs keep the
 * bind button enabled only while both fields are filled in. pendingParams must be set before the
 * view is created, because onCreateView copies it into the view model.
 */
package com.obnevio.bindmobile.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.api.ServiceApi
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.obnevio.bindmobile.databinding.LayoutFragmentMobileBindBinding
import com.obnevio.bindmobile.vm.BindMobileViewModel
import com.evernote.util.KeyboardUtils as KeyboardHelper
import services.ServiceLocator
import logging.Logger2

class BindMobileFragment : DialogFragment() {


    private val tag = "BindMobileFragment"

    /**
     * Assigned only in onCreateView; every access goes through ?. so a callback that arrives
     * before inflation does nothing.
     */
    var binding: LayoutFragmentMobileBindBinding? = null
        private set


    /**
     * Copied into viewModel.api once in onCreateView, so it has to be assigned before the view is
     * created; later changes don't reach the view model.
     */
    var pendingParams: ServiceApi?=null
    /**
     * Scoped to the hosting activity, so its state and LiveData are shared with anything else in
     * that activity that uses BindMobileViewModel.
     */
    private val viewModel by activityViewModels<BindMobileViewModel>()

    /**
     * 绑定手机号按钮
     */
    class BindButtonClickListener(private val fragment: BindMobileFragment) : View.OnClickListener {
        override fun onClick(view: View) {
            // Only a non-blank number gates this click; submitBind checks the number again and
            // also requires a code.
            var mobile = fragment.binding?.mobileInput?.text?.toString()?.trim()
            if(mobile==null||mobile.isEmpty()){
                return
            }
            fragment.submitBind()
        }
    }


    /**
     * 手机号-下一步，验证码-完成
     */
    class ImeOptionsEditorAction(private val fragment: BindMobileFragment) : TextView.OnEditorActionListener {

        /**
         * Returns true for every action, which consumes it, so the IME's default handling never
         * runs: Next only hides the keyboard and clears focus instead of moving to the code input.
         */
        override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                fragment.run {
                    logd("IME_ACTION_NEXT")
                    hideKeyBoard(textView as EditText)
                    textView.clearFocus()
                }
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                fragment.logd("IME_ACTION_DONE")
                //绑定手机号
                fragment.submitBind()
            }
            return true
        }
    }

    /**
     * 手机号-获取焦点
     */
    class MobileFocusRunnable(private val fragment: BindMobileFragment) : Runnable {
        /**
         * Focuses the number field and opens the keyboard only while the field is still empty, so
         * existing text is left alone.
         */
        override fun run() {
            if (fragment.binding?.mobileInput?.text?.toString()?.isEmpty() == true) {
                fragment.binding?.mobileInput?.requestFocus()
                fragment.showKeyBoard(fragment.binding?.mobileInput)
            }
        }
    }

    /**
     * 手机号发送
     */
    class MobileSubmitClickListener(private val fragment: BindMobileFragment) : View.OnClickListener {
        override fun onClick(view: View) {
            if (view.isEnabled.not()) {
                return
            }
            var text = fragment.binding?.mobileInput?.text?.toString()?.trim()
            if(text==null||text.isEmpty()){
                return
            }
            // Disabled before the request so repeated taps can't start a second check. It is
            // re-enabled by RegistrationStatusObserver on a failed check, by SmsCodeStatusObserver
            // on a failed send, or by the countdown's onFinish.
            fragment.binding?.sendStateText?.isEnabled = false
            fragment.viewModel.checkMobileRegistration(fragment.requireContext(), text)
        }
    }

    private class RegistrationStatusObserver(private val fragment: BindMobileFragment) : Observer<Int?> {
        /**
         * On status 200 it requests the SMS code and returns early, so the send text stays
         * disabled. Status 400, 409 and any other value, null included, show a message and fall
         * through to re-enable the send text.
         */
        override fun onChanged(status: Int?) {
            fragment.logd("initObserver mCheckRegistrationStatus status=" + status)
            when (status) {
                200 -> {
                    val mobile = fragment.binding?.mobileInput?.text?.toString()?.trim()
                    // If the binding is gone, the 200 case falls through to the re-enable step
                    // below instead of sending.
                    if (mobile != null) {
                        sendSmsCode(fragment, mobile)
                        return
                    }
                }
                400 -> {
                    //非法格式
                    showErrorFor(fragment,(fragment.getString(com.obnevio.evertask.R.string.txt_tip_error_invalid_mobile)))
                }
                409 -> {
                    //已注册使用
                    showErrorFor(fragment,(fragment.getString(com.obnevio.evertask.R.string.txt_tip_error_mobile_registed)))
                }
                else -> {
                    showErrorFor(fragment,(fragment.getString(com.obnevio.evertask.R.string.txt_tip_error_universal)))
                }
            }
            fragment.binding?.sendStateText?.isEnabled = true
        }
    }

    private class MessageToastObserver(private val fragment: BindMobileFragment) : Observer<Int?> {
        override fun onChanged(otpCode: Int?) {
        }
    }
    private class BindErrorObserver(private val fragment: BindMobileFragment) : Observer<String?> {
        /**
         * Shows the mapped message, then empties the code input; that edit triggers codeWatcher,
         * which disables the bind button until a new code is typed.
         */
        override fun onChanged(s: String?) {
            fragment.logd("initObserver mBindMobileErrCodeData code=" + s)
            handleBindError(fragment, s)
            fragment.binding?.smsCodeInput?.setText("")
        }
    }

    private class LoadingStateObserver(private val fragment: BindMobileFragment) : Observer<Boolean?> {
        override fun onChanged(isShow: Boolean?) {
            // Null is treated like false, so the progress layout is hidden.
            if (isShow==true) {
                fragment.showLoading()
            } else {
                fragment.hideLoading()
            }
        }
    }

    private class ErrorMessageObserver(private val fragment: BindMobileFragment) : Observer<Int?> {
        override fun onChanged(stringRes: Int?) {
            // A null resource id is ignored and leaves the current tip as it is.
            if (stringRes != null) {
                showErrorFor(fragment,(fragment.getString(stringRes)))
            }
        }
    }

    private class SmsCodeStatusObserver(val fragment: BindMobileFragment) : Observer<Boolean?> {
        override fun onChanged(status: Boolean?) {
            fragment.logd("initObserver mGetSMSVerifyCodeStatus status=" + status)
            // True starts the countdown and opens the keyboard for the code; false re-enables the
            // send text for a retry; null changes nothing.
            if (status==true) {
                startCountDownFor(fragment)
                // Posted to the code input so the keyboard request runs later on the UI thread,
                // not inside this LiveData callback.
                fragment.binding?.smsCodeInput?.post(ShowKeyboardRunnable(this))
            } else if (status==false) {
                fragment.binding?.sendStateText?.isEnabled = true
            }
        }

        private class ShowKeyboardRunnable(private val fragment: SmsCodeStatusObserver) : Runnable {
            override fun run() {
                showKeyboardFor(fragment.fragment, fragment.fragment.binding?.smsCodeInput)
            }
        }
    }

    private class BindResultObserver(private val fragment: BindMobileFragment) : Observer<Any?> {
        /**
         * Any emitted value, null included, closes the dialog; dismissAllowingStateLoss avoids the
         * exception that dismiss() throws once state has been saved.
         */
        override fun onChanged(result: Any?) {
            //绑定成功 关闭dialog
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Both watchers call updateSendButtonState, so an edit in either field re-evaluates the bind
     * button.
     */
    private val mobileWatcher: MobileTextChangedWatcher = MobileTextChangedWatcher(this)

    private class MobileTextChangedWatcher(private val fragment: BindMobileFragment) : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            updateSendButtonState(fragment)
        }

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
    }

    private val codeWatcher: SmsTextChangedWatcher = SmsTextChangedWatcher(this)

    private class SmsTextChangedWatcher(private val fragment: BindMobileFragment) : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            updateSendButtonState(fragment)
        }

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
    }

    /**
     * One instance serves both inputs and tells them apart by action id, which onCreateView sets
     * to Next for the number and Done for the code.
     */
    private val editorAction: ImeOptionsEditorAction = ImeOptionsEditorAction(this)

    /**
     * Counts 60,000 ms in 1,000 ms steps. It is created once with the fragment, and each
     * successful SMS send calls start() on this same timer.
     */
    private class CountDownTimerObserver(private val fragment: BindMobileFragment):CountDownTimer(COUNT_DOWN_TOTAL_TIME, COUNT_DOWN_INTERNAL_TIME) {
        override fun onFinish() {
            // Re-enables sending and restores the request-code label once the time has run out.
            fragment.binding?.sendStateText?.isEnabled =true
            fragment.binding?.sendStateText?.setText(com.obnevio.evertask.R.string.txt_request_verification_code)
        }
        override fun onTick(millisecond: Long) {
            // Shows whole seconds left, truncated: 59,400 ms gives 59, which is passed as the N
            // argument of format_tip_resend.
            fragment.binding?.sendStateText?.text = fragment.formatter.format(com.obnevio.evertask.R.string.format_tip_resend, "N", (millisecond / MS_PER_SECOND).toString())
        }
    }

    private val countDownTimer:CountDownTimerObserver = CountDownTimerObserver(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutFragmentMobileBindBinding.inflate(inflater, container, false)
        binding?.bindButton?.setOnClickListener(BindButtonClickListener(this))

        binding?.mobileInput?.apply {
            imeOptions =  EditorInfo.IME_ACTION_NEXT
            setOnEditorActionListener(editorAction)
            addTextChangedListener(mobileWatcher)
        }
        binding?.smsCodeInput?.apply {
            imeOptions =  EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener(editorAction)
            addTextChangedListener(codeWatcher)
        }
        binding?.sendStateText?.let { it.setOnClickListener(MobileSubmitClickListener(this@BindMobileFragment)) }
        // Posted so that focus and the keyboard are requested after the input is attached to a
        // window.
        binding?.mobileInput?.post(MobileFocusRunnable(this@BindMobileFragment))

        viewModel.api = pendingParams

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        // LiveData hands its current value to each new observer, so a recreated view reacts to the
        // last value again.
        viewModel.registrationCount.observe(viewLifecycleOwner, RegistrationStatusObserver(this@BindMobileFragment))
        viewModel.smsSent.observe(viewLifecycleOwner, SmsCodeStatusObserver(this@BindMobileFragment))
        viewModel.errorCode.observe(viewLifecycleOwner, BindErrorObserver(this@BindMobileFragment))
        viewModel.bindResult.observe(viewLifecycleOwner, com.obnevio.bindmobile.fragment.BindResultObserver(this@BindMobileFragment))
        viewModel.loading.observe(viewLifecycleOwner, LoadingStateObserver(this@BindMobileFragment))
        viewModel.toastRes.observe(viewLifecycleOwner, ErrorMessageObserver(this@BindMobileFragment))
        viewModel.otpCode.observe(viewLifecycleOwner, com.obnevio.bindmobile.fragment.MessageToastObserver(this@BindMobileFragment))


        viewModel.trackRegistrationPopup("page_shown_3")
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled here so that no tick or finish callback runs after the fragment is destroyed.
        countDownTimer.cancel()
    }

    private fun submitBind() {
        val mobile = binding?.mobileInput?.text?.toString()?.trim()
        // Both fields are trimmed and must be non-empty; unlike updateSendButtonState, no minimum
        // length applies here.
        if (mobile.isNullOrEmpty()) {
            return
        }

        val smsCode = binding?.smsCodeInput?.text?.toString()?.trim()
        if (smsCode.isNullOrEmpty()) {
            return
        }
        // Without an attached activity the request is skipped, but the keyboard is still hidden
        // below.
        activity?.let {
            viewModel.requestBindMobile(it,mobile,smsCode)
        }

        hideKeyBoard(binding?.smsCodeInput)
        binding?.smsCodeInput?.clearFocus()
    }

    private fun showKeyBoard(editText: EditText?) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "Mobile_Bind: $tag showKeyBoard")
        }
        editText?.let {
            KeyboardHelper.showKeyboard(it.context, editText)
        }
    }

    private fun hideKeyBoard(editText: EditText?) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "Mobile_Bind: $tag hideKeyBoard")
        }
        editText?.let {
            KeyboardHelper.hideKeyboardForView(it.context, it)
        }
    }

    val logTag: String
        get() = tag

    private fun logd(any: Any) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "Mobile_Bind: $tag $any")
        }
    }

    private fun showLoading() {
        binding?.progressLayout?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding?.progressLayout?.visibility = View.GONE
    }

    private fun hideErrorTip() {
        binding?.run {
            errorTip.visibility = View.GONE
        }
    }

    /**
     * Resolved through ServiceLocator on first use, which is the first countdown tick.
     */
    val formatter: PluralFormatter by lazy {
        ServiceLocator.component(this, PluralFormatterProvider::class.java).let {
            it.getFormatter()
        }
    }

    companion object {
        private const val COUNT_DOWN_INTERNAL_TIME = 1_000L
        private const val COUNT_DOWN_TOTAL_TIME = COUNT_DOWN_INTERNAL_TIME * 60
        private const val MS_PER_SECOND = 1_000L

        internal fun viewModelOf(fragment: BindMobileFragment): BindMobileViewModel = fragment.viewModel

        internal fun submitBind(fragment: BindMobileFragment) = fragment.submitBind()

        internal fun showLoading(fragment: BindMobileFragment) = fragment.showLoading()

        internal fun hideLoading(fragment: BindMobileFragment) = fragment.hideLoading()

        internal fun hideErrorTip(fragment: BindMobileFragment) = fragment.hideErrorTip()

        internal fun hideKeyboardFor(fragment: BindMobileFragment, editText: EditText?) = fragment.hideKeyBoard(editText)

        /**
         * Enables the bind button only when the trimmed number has at least 11 characters and the
         * trimmed code is non-empty. For example, an 11-character number with code "1234" gives
         * alpha 1 and enabled, while a 10-character number gives alpha 0.3 and disabled.
         */
        private fun updateSendButtonState(fragment: BindMobileFragment) {
            val mobile = fragment.binding?.mobileInput?.text?.toString()?.trim()
            val smsCode = fragment.binding?.smsCodeInput?.text?.toString()?.trim()

            val enable = !mobile.isNullOrEmpty() && mobile.length >= 11 && smsCode.isNullOrEmpty().not()

            fragment.binding?.bindButton?.apply {
                if (enable) {
                    this.alpha = 1f
                    this.isEnabled = true
                } else {
                    this.alpha = 0.3f
                    this.isEnabled = false
                }
            }

        }

        private fun handleBindError(fragment: BindMobileFragment, errorCode: String?) {
            // The invalid-OTP and missing-value codes both show the wrong-SMS-code message, and
            // the used code shows the already-registered message. Any other code, including null,
            // gets the universal message.
            when (errorCode) {
                "phone.number.bind.invalid.otp", "validation.required.valueNotPresent" -> {
                    showErrorFor(fragment,fragment.getString(com.obnevio.evertask.R.string.txt_tip_error_wrong_sms_code))
                }
                "phone.number.bind.error.used" -> {
                    showErrorFor(fragment,fragment.getString(com.obnevio.evertask.R.string.txt_tip_error_mobile_registed))
                }
                else -> {
                    showErrorFor(fragment,fragment.getString(com.obnevio.evertask.R.string.txt_tip_error_universal))
                }
            }
        }

        /**
         * Makes the tip visible and overwrites whatever message it showed before.
         */
        fun showErrorFor(fragment: BindMobileFragment,message: String?) {
            fragment.binding?.run {
                errorTip.visibility = View.VISIBLE
                errorTip.text = message
            }
        }

        /**
         * Does the same as showKeyBoard but is callable from nested classes, logging through
         * logTag.
         */
        internal fun showKeyboardFor(fragment: BindMobileFragment, editText: EditText?) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "Mobile_Bind: ${fragment.logTag} showKeyBoard")
            }
            editText?.let {
                KeyboardHelper.showKeyboard(it.context, editText)
            }
        }

        fun startCountDownFor(fragment: BindMobileFragment) {
            fragment.logd("startCountDown")
            fragment.countDownTimer.start()
        }
        /**
         * Skipped when the fragment has no activity.
         */
        fun sendSmsCode(fragment: BindMobileFragment,mobile:String) {
            fragment.activity?.let {
                fragment.viewModel.requestSMSVerifyCode(it, mobile)
            }
        }
    }

}
