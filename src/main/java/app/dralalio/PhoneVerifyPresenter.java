/*
 * Drives a one-time-password check of a phone number in two steps that share one request object.
 * sendOtp validates the number from the bound-phone fragment and asks for a code on an IO thread.
 * On the main thread, handleOtpResponse then stores the returned session id in the request or
 * shows a mapped error. verifyOtp puts the typed code into the same request and sends it with the
 * current account's token, so it relies on a prior successful send for the session id.
 */
package app.dralalio;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.dralalio.fragment.VerifyBindedPhoneFragment;
import com.obnevio.bindmobile.model.OneTimePasswordResponse;
import com.evernote.util.AppComponents;
import com.evernote.util.PasswordResetHelper;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.evertask.R;

import contract.PhonePresenter;
import contract.PhoneView;
import functionutils.RxDefaults;
import identity.TemplateGalleryState;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class PhoneVerifyPresenter implements PhonePresenter {
    /**
     * Shared between the send and verify steps: it carries the session id from the last send and
     * the code typed before verifying.
     */
    private TemplateGalleryState request = new TemplateGalleryState();
    private PhoneView view;
    private String phone;
    /**
     * Set only when the verify call fails, so a false result can tell a failed request from a
     * wrong code; it is reset at the start of each verify.
     */
    private boolean sendFailed = false;

    public PhoneVerifyPresenter(Context context, PhoneView view) {
        this.view = view;
    }

    public void sendOtp() {
        this.phone = ((VerifyBindedPhoneFragment) view).getPhoneNumber();
        if(!PasswordResetHelper.isValidMobileNumber(phone)) {
            ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.landing_not_found_mobile_phone);
            return;
        }
        ((VerifyBindedPhoneFragment) view).resetCaptchaState();

        try{
            PasswordResetHelper.sendOneTimePassword(phone, false, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(new JSONObject())
                    .subscribe(data -> PhoneVerifyPresenter.handleOtpResponse(this, (JSONObject) data),
                            RxDefaults.errorConsumer);
        } catch (Exception e) {
            e.printStackTrace();
            ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.mobile_sent_sms_fail);
        }
    }

    /**
     * Static helper that takes the presenter explicitly; it parses the JSON text into a response
     * object with Gson and acts on its success flag.
     */
    static void handleOtpResponse(PhoneVerifyPresenter phoneVerifyPresenter, JSONObject data) {
        try {
            OneTimePasswordResponse responseObj = null;
            if (data != null) {
                responseObj = new Gson().fromJson(data.toString(), OneTimePasswordResponse.class);
            }
            if (responseObj == null) {
                ((VerifyBindedPhoneFragment) phoneVerifyPresenter.view).betterShowDialog(9, R.string.expunge_user_auth_issue);
                return;
            }
            if (responseObj.success) {
                // Only debug builds show the returned code, as a long toast.
                if(AppComponents.features().isDebugBuild()) {
                    ToastUtils.showText(responseObj.code, android.widget.Toast.LENGTH_LONG);
                }
                phoneVerifyPresenter.request.setSessionId(responseObj.sessionId);
            } else if (phoneVerifyPresenter.view != null) {
                // code is read from the first error; without one the generic message is shown.
                String code = null;
                List<OneTimePasswordResponse.Error> errList = responseObj.errors;
                if (errList != null && errList.size() > 0) {
                    code = Objects.requireNonNull(responseObj.errors.get(0)).code;
                }
                // Example: a first error code of "otp.too.often.error" picks the too-often
                // message, "otp.limit.reached.error" the limit message, and anything else,
                // including no code, the generic send failure.
                int errorId = R.string.mobile_sent_sms_fail;
                if (TextUtils.equals(code, "otp.too.often.error")) {
                    errorId = R.string.mobile_opt_too_often;
                } else if (TextUtils.equals(code, "otp.limit.reached.error")) {
                    errorId = R.string.mobile_opt_reached_limit;
                }
                // Clearing the session id means a later verify does not reuse an id from an
                // earlier send.
                phoneVerifyPresenter.request.setSessionId(null);
                ((VerifyBindedPhoneFragment) phoneVerifyPresenter.view).betterShowDialog(9, errorId);
            }
        } catch (Exception e) {
            // Parse or lookup failures, such as a null first error, are only printed, and no
            // dialog is shown then.
            e.printStackTrace();
        }
    }

    public void verifyOtp() {
        String captchaText = ((VerifyBindedPhoneFragment) view).getCaptchaText();
        sendFailed = false;
        request.setCode(captchaText);

        BaseAccount account = AppComponents.accountManager().getCurrentAccount();
        SingleOnSubscribe<Boolean> singleSource = emitter -> {
            // Runs on the IO thread; a null current account throws here and, like any error from
            // the call, goes through onErrorReturn.
            emitter.onSuccess(EvernoteService.getSessionForAccount(Objects.requireNonNull(account))
                    .getUserStoreClient()
                    .verifyOneTimePassword(account.getAuthenticationToken(), request));
        };
        RxJavaPlugins.onAssembly(new SingleCreate<>(singleSource))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(t -> {
                    sendFailed = true;
                    return false;
                })
                .subscribe(result -> {
                    if((Boolean) result) {
                        // 验证成功
                       ((VerifyBindedPhoneFragment) view).setOtpAndFinish(request);
                    } else {
                        // A failed call is reported as the phone not belonging to the current
                        // account, while a plain false result means the code was wrong.
                        if(sendFailed) {
                            ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.expunge_user_not_current_account_phone);
                        } else {//验证码验证失败
                            ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.reset_password_fail_otp);
                        }
                    }
                }, RxDefaults.errorConsumer);
    }
}
