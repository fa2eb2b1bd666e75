/*
 * Runs the WeChat sign-in flows: checking whether a phone number can be used, launching WeChat
 * authorization, verifying the returned code, polling QR-code login status and logging in with the
 * resulting token. Each server call is a Callable task wrapped in an RxJava Single that runs on
 * the io scheduler and delivers its JSON on the main thread, where the numeric code field chooses
 * what the view, callback or dialog does. Every request body is signed by addSignature through a
 * static buffer shared by all instances. The session id from verification is kept statically for
 * the account-creation screen.
 */
package com.obnevio.evertask.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.evernote.android.edam.EdamClients;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.thrift.ThriftException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.landing.WechatCreateWithMobileFragment;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.Base64Util;
import com.evernote.util.HttpJsonClient;
import com.evernote.util.PasswordResetHelper;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.evertask.R;
import com.obnevio.login.LoginWechatCreateAccountActivity;

import app.login.IdentityCallback;
import app.login.IdentityLookup;
import app.login.SimpleCountdownPresenter;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import userstore.AuthenticationResult;
import userstore.BootstrapClient;
import identity.EmailCheckResult;
import app.auth.IdentityType;
import identity.LoginStatus;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import functionutils.RxDefaults;

public class WechatLoginPresenter extends SimpleCountdownPresenter {

    static final logging.Logger2 LOG = logging.Logger2.getLogger(WechatLoginPresenter.class);

    /**
     * Fragment whose landing view shows the outcome of checkPhoneAccount; set only by the
     * constructor.
     */
    WechatCreateWithMobileFragment mobileFragment;
    IdentityLookup loginClient;
    public static final int DEFAULT_STATUS = 0;
    /**
     * Static, so shared by all presenters: written by verifyWechatCode on codes 200 and 202 and
     * read by openCreateAccount, which passes null if no verification has stored one yet.
     */
    static String sessionId;
    /**
     * Optional; when set, a 404 poll response restarts the WeChat login through it, and when null
     * that response is ignored.
     */
    WechatQrcodeActivity qrcodeActivity;
    /**
     * Scratch buffer for the text being signed; addSignature replaces it and fills it through
     * appendSortedParams, and because addSignature holds the class lock, concurrent signings
     * cannot mix their text.
     */
    static StringBuffer signBuffer;
    /**
     * Source of the per-request nonce, a value from 0 to 999999.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public WechatLoginPresenter(WechatCreateWithMobileFragment wechatCreateWithMobileFragment) {
        super(wechatCreateWithMobileFragment);
        mobileFragment = wechatCreateWithMobileFragment;
        loginClient = new IdentityLookup();
    }

    /**
     * Uses the service host of the logged-in account when there is one, otherwise the bootstrap
     * service host, both prefixed with the service scheme.
     */
    static String getServiceUrl() {
        if (AppComponents.accountManager().getAccount().isLoggedIn()) {
            return EvernoteService.getServiceScheme() + AppComponents.accountManager().getAccount().getInfo().getServiceHost();
        }
        return EvernoteService.getServiceScheme() + BootstrapManager.getInstance().getServiceHost();
    }

    /**
     * Returns a cold Single: the signed request is sent only when someone subscribes, on the
     * scheduler they choose; no platform field is sent.
     */
    public static Single<JSONObject> checkBindStatus(String authToken) throws Exception {
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new CheckBindStatusTask(authToken, null)));
    }

    /**
     * Same as checkBindStatus, but adds the platform field when it is non-empty.
     */
    public static Single<JSONObject> checkBindStatusWithPlatform(String authToken, String platform) throws Exception {
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new CheckBindStatusTask(authToken, platform)));
    }

    /**
     * Adds the reqAuth block, including its signature, to the request.
     */
    public static synchronized void addSignature(JSONObject req) throws JSONException {
        // The reqAuth block is attached to req before the buffer is built, so its device fields,
        // nonce and consumer credentials are covered by the signature, while the signature itself,
        // added last, is not.
        JSONObject reqAuth = new JSONObject();
        reqAuth.put("deviceId", DisplayUtils.getDeviceId());
        reqAuth.put("deviceDesc", DisplayUtils.getDeviceDescription());
        reqAuth.put("nonce", NONCE_RANDOM.nextInt(1000000));
        reqAuth.put("credential", Base64Util.encodeBase64(EvernoteSession.getConsumerKey() + ":" + EvernoteSession.getConsumerSecret()).trim());
        req.put("reqAuth", reqAuth);

        // Example: req {authToken: t} yields "authtoken=t" followed by the reqauth.consumerkey=,
        // reqauth.consumersecret=, reqauth.devicedesc=, reqauth.deviceid= and reqauth.nonce= pairs
        // with their values, joined without separators; any key added to req after this call is
        // not signed.
        signBuffer = new StringBuffer();
        appendSortedParams(req, null);
        // The hex form of the digest of the whole buffer becomes reqAuth.signature, inside the
        // same object already placed in req.
        reqAuth.put("signature", EdamClients.toHexString(EdamClients.digest(signBuffer.toString())));
    }

    /**
     * Runs UnbindUserTask on the io scheduler and hands its JSON to callback on the main thread;
     * on error the callback is not called and RxDefaults.ERROR_CONSUMER receives the throwable.
     */
    public void fetchUserInfo(final String authToken, final JsonCallback callback) {
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(new UnbindUserTask(this, authToken)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject data) throws Exception {
                        callback.onResult(data);
                    }
                }, RxDefaults.ERROR_CONSUMER);
    }

    /**
     * Appends the request's keys in sorted order to the signature buffer as lowercase
     * "key=value" pairs. Keys of a nested object are prefixed with that object's key,
     * and "credential" is replaced by the consumer key and the consumer secret.
     */
    private static void appendSortedParams(JSONObject req, String objName) {
        Iterator<String> iter = req.keys();
        // Natural String order, which is case-sensitive: uppercase letters sort before lowercase
        // ones, and the sort happens before keys are lowercased.
        Comparator<String> cmp = (o1, o2) -> {
            return o1.compareTo(o2);
        };
        List<String> keyNames = new ArrayList<String>();
        while (iter.hasNext()) {

            // A credential key is not signed by its own value; it is replaced by two names whose
            // values are read from EvernoteSession when they are appended.
            String key = iter.next().toString();
            if (key.equals("credential")) {
                keyNames.add("consumerKey"); // 特殊处理
                keyNames.add("consumerSecret"); // 特殊处理
            } else {
                keyNames.add(key);
            }

        }

        Collections.sort(keyNames, cmp);
        for (int i = 0; i < keyNames.size(); i++) {
            String key = keyNames.get(i);
            if (key.equals("consumerKey")) {
                appendSignParam(objName, key);
                signBuffer.append(EvernoteSession.getConsumerKey());
            } else if (key.equals("consumerSecret")) {
                appendSignParam(objName, key);
                signBuffer.append(EvernoteSession.getConsumerSecret());
            } else {
                // A nested JSONObject is signed by recursion with only its own key as prefix, so
                // for {a:{b:{c:1}}} the pair is b.c=1; any other value, arrays included, is
                // appended in its toString form and is not lowercased.
                Object value = req.opt(key);
                if (value instanceof JSONObject) {
                    appendSortedParams((JSONObject) value, key);
                } else {
                    appendSignParam(objName, key);
                    signBuffer.append(value);
                }
            }
        }
    }


    /**
     * Writes the lowercased key and "=", prefixed by the lowercased parent name and a dot unless
     * objName is null or empty.
     */
    private static void appendSignParam(String objName, String key) {
        if (TextUtils.isEmpty(objName)) {
            signBuffer.append(key.toLowerCase() + "=");
        } else {
            signBuffer.append(objName.toLowerCase() + "." + key.toLowerCase() + "=");
        }
    }

    /**
     * Returns false after showing an error at once for an empty number; otherwise it starts an
     * asynchronous identity lookup and returns true before any result arrives, and that result
     * later drives the landing view.
     */
    public boolean checkPhoneAccount(String phoneNumber, Context context) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // A non-cancelable progress dialog blocks input until the lookup answers.
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(context.getResources().getString(R.string.processing));
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            loginClient.lookupIdentity(phoneNumber, new IdentityCallback() {
                @Override
                public void onIdentityResult(EmailCheckResult result) {
                    try {
                        // Exceptions from dismissing are printed and swallowed so that the result
                        // is still handled.
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LoginStatus status = result.getLoginStatus();
                    // Maps the lookup to an outcome from 1 to 7. NOT_FOUND gives 1 if
                    // PasswordResetHelper.isPhoneNotFound is true, 5 if
                    // isPhoneNotFoundTwoFactorInUse is true, else 2. PASSWORD gives 6 if either
                    // check is true, otherwise 3, 4 or 7 for an identity of type PHONE_NUMBER,
                    // EMAIL or USERNAME, else 2. Any other status gives 2. Example: PASSWORD with
                    // both checks false and an EMAIL identity gives 4.
                    int enterPwdDialog = !status.equals(LoginStatus.NOT_FOUND) ?
                            status.equals(LoginStatus.PASSWORD) ?
                                    PasswordResetHelper.isPhoneNotFound(result) ?
                                            6
                                            : PasswordResetHelper.isPhoneNotFoundTwoFactorInUse(result) ?
                                            6
                                            : result.getIdentityInfo() != null
                                            && result.getIdentityInfo().getIdentity() != null
                                            && result.getIdentityInfo().getIdentity().getType() == IdentityType.PHONE_NUMBER ?
                                            3
                                            : result.getIdentityInfo() != null
                                            && result.getIdentityInfo().getIdentity() != null
                                            && result.getIdentityInfo().getIdentity().getType() == IdentityType.EMAIL ?
                                            4
                                            : result.getIdentityInfo() != null
                                            && result.getIdentityInfo().getIdentity() != null
                                            && result.getIdentityInfo().getIdentity().getType() == IdentityType.USERNAME ?
                                            7
                                            : 2
                                    : 2
                            : PasswordResetHelper.isPhoneNotFound(result) ?
                            1
                            : PasswordResetHelper.isPhoneNotFoundTwoFactorInUse(result) ?
                            5
                            : 2;
                    // Only outcome 1 goes on to submit the number; 2 shows an inline error, and 3
                    // to 7 show landing dialogs by id, with 4 and 7 sharing one. Outcomes 2, 5 and
                    // 6 are also tracked. Every computed value has a case, so default is never
                    // reached.
                    switch (enterPwdDialog) {
                        case 1:
                            mobileFragment.submitMobile();
                            break;
                        case 2:
                            mobileFragment.getLandingView().showLoginError(mobileFragment.getString(R.string.landing_not_found_mobile_phone));
                            Tracker.trackEvent("account_signup", "show_wechat_signup_dialog",
                                    "invalid_phone_number", null);

                            break;
                        case 5:
                            mobileFragment.getLandingView().betterShowDialog(986);
                            Tracker.trackEvent("account_signup", "show_wechat_signup_dialog",
                                    "used_as_2fa", null);
                            break;
                        case 6:
                            mobileFragment.getLandingView().betterShowDialog(987);
                            Tracker.trackEvent("account_signup", "show_wechat_signup_dialog",
                                    "username_phone_conflict", null);
                            break;
                        case 3:
                            mobileFragment.getLandingView().betterShowDialog(984);
                            break;
                        case 4:
                        case 7:
                            mobileFragment.getLandingView().betterShowDialog(985);
                            break;
                        default:
                            break;
                    }
                    // Runs after every outcome, including the submit case.
                    mobileFragment.getLandingView().hideGenericProgressDialog();
                }
            });
        } else {
            mobileFragment.getLandingView().showLoginError(mobileFragment.getString(R.string.landing_not_found_mobile_phone));
            return false;
        }
        return true;
    }

    /**
     * On code 200 or 202 the session id from content is stored statically before the view shows
     * the result or a loading state; any other code, including 0 from the empty object returned
     * after a failed request, shows a failure message, and 404 is also tracked.
     */
    public void verifyWechatCode(WxAuthView view, String verificationCode) {

        try {
            RxJavaPlugins.onAssembly(new SingleFromCallable<>(new VerifyWechatAuthTask(verificationCode)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject data) throws Exception {

                            int code = data.optInt("code");
                            if (code == 200) {
                                sessionId = data.optJSONObject("content").optString("sessionId");
                                view.showResult(data);
                            } else if (code == 202) {
                                sessionId = data.optJSONObject("content").optString("sessionId");
                                view.showLoading();
                            } else {
                                if (code == 404) {
                                    Tracker.trackEvent("account_login", "show_wechat_login_dialog",
                                            "session_expired", null);
                                }

                                // A view without a context gets no message.
                                if (view.getContext() != null) {
                                    view.showError(view.getContext().getString(R.string.wechat_operation_fail));
                                }
                            }
                        }
                    }, RxDefaults.ERROR_CONSUMER);
        } catch (Exception e) {
            // This catch sees only exceptions thrown while building or subscribing; failures after
            // the request starts go to RxDefaults.ERROR_CONSUMER.
            if (view.getContext() != null) {
                view.showError(view.getContext().getString(R.string.wechat_operation_fail));
            }
            e.printStackTrace();
        }
    }

    /**
     * Same flow as fetchUserInfo, but with BindUserTask.
     */
    public void fetchWechatInfo(final String authToken, final JsonCallback callback) {
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(new BindUserTask(this, authToken)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject data) throws Exception {
                        callback.onResult(data);
                    }
                }, RxDefaults.ERROR_CONSUMER);
    }

    /**
     * One status request through LoginStatusTask; unlike pollQrcodeStatus, it neither delays nor
     * retries.
     */
    public void fetchLoginInfo(final JsonCallback callback) {
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(new LoginStatusTask(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject data) throws Exception {
                        callback.onResult(data);
                    }
                }, RxDefaults.ERROR_CONSUMER);
    }

    /**
     * One poll step: the status request runs on io, its result is held 2 seconds and is then
     * handled on the main thread. Only 401 and unhandled codes, including 0 from a failed request,
     * schedule another step through RetryLoginTask 5 seconds later, so repeated steps are at least
     * 7 seconds apart plus request time. Codes 200, 201, 202 and 404 schedule nothing here, and an
     * error goes to RxDefaults.ERROR_CONSUMER without a retry.
     */
    public void pollQrcodeStatus(WechatQrcodeActivity.QrcodeLoginCallback callback) {
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(new LoginStatusTask(this)))
                .subscribeOn(Schedulers.io())
                .delay(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject data) throws Exception {
                        int code = data.optInt("code");
                        switch (code) {
                            case 200: {
                                // login success. use AuthToken to do login
                                LoginSessionTask loginSessionTask = new LoginSessionTask(WechatLoginPresenter.this, data);
                                RxJavaPlugins.onAssembly(new SingleFromCallable<>(loginSessionTask))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new LoginResultConsumer(WechatLoginPresenter.this), RxDefaults.ERROR_CONSUMER);

                                String authToken = data.optJSONObject("content").optString("authToken");
                                callback.onAuthToken(authToken);
                                break;
                            }

                            case 201: {
                                // ignore
                                break;
                            }
                            case 202: {
                                if (callback != null) {
                                    callback.onAccepted();
                                }
                                break;
                            }
                            case 404: {
                                if (qrcodeActivity != null) {
                                    qrcodeActivity.startWechatLogin();
                                }
                                break;
                            }
                            case 401:
                            default: {
                                // retry 5s later
                                new android.os.Handler().postDelayed(new RetryLoginTask(WechatLoginPresenter.this, callback), 5 * 1000);
                                break;
                            }
                        }

                    }
                }, RxDefaults.ERROR_CONSUMER);
    }

    /**
     * Hands the stored static sessionId to the create-account screen; request code 1027 identifies
     * its result in the caller's onActivityResult, and a QuickLoginActivity caller also sets
     * extra_quick_login.
     */
    public void openCreateAccount(Activity activity) {
        Intent intent = new Intent(activity, LoginWechatCreateAccountActivity.class);
        if (activity instanceof QuickLoginActivity) {
            intent.putExtra("extra_quick_login", true);
        }
        intent.putExtra("sessionId", sessionId);
        activity.startActivityForResult(intent, 1027);
    }

    /**
     * Set this to let a 404 poll response restart WeChat login; otherwise that response does
     * nothing.
     */
    public void setQrcodeActivity(WechatQrcodeActivity activity) {
        this.qrcodeActivity = activity;

    }

    /**
     * Sends a WeChat authorization request with scope snsapi_userinfo and a fixed state only when
     * WeChat is detected, otherwise shows an install message chosen by whether the context is the
     * preference screen; in both cases the progress view is hidden.
     */
    public void launchWechatLogin(ViewProvider provider) {
        ProgressView view = provider.getView2();

        Context context = view.getContext();

        // getApi creates and registers the shared API object on first use, and the later call on
        // the send path reuses it.
        boolean detected = WechatApiHolder.isWeChatInstalled(WechatApiHolder.getApi(), context);
        if (!detected) {
            if (context instanceof EvernotePreferenceActivity) {
                ToastUtils.showMessageWithGravity(R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG, 0);
            } else {
                ToastUtils.showMessageWithGravity(R.string.wechat_please_install, Toast.LENGTH_LONG, 0);
            }
        }
        if (detected) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_obnevio";
            WechatApiHolder.getApi().sendReq(req);
        }

        provider.getView2().hideProgress();
    }

    /**
     * check bind status
     */
    private static class CheckBindStatusTask implements Callable {

        /**
         * Sent as the authToken field of the body.
         */
        final String authToken;
        /**
         * Optional; null or empty leaves the platform field out.
         */
        final String platform;

        CheckBindStatusTask(String authToken, String platform) {
            this.authToken = authToken;
            this.platform = platform;
        }

        @Override
        public Object call() throws Exception {

            // The URL is built from the current service host when call runs, so the host is chosen
            // on the subscribing thread.
            Request.Builder builder = HttpJsonClient.newRequestBuilder(getServiceUrl() + "/third/auth/v1/checkBindStatusByAuthToken");
            JSONObject req = new JSONObject();
            req.put("authToken", authToken);
            if (!TextUtils.isEmpty(platform)) {
                req.put("platform", platform);
            }
            // Must be the last change to req: the signature covers only the keys present now.
            addSignature(req);
            builder.method("POST", RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), req.toString()));

            // A failed request is logged and turned into an empty object, so subscribers see an
            // empty response instead of an error; exceptions from building or signing still
            // propagate.
            JSONObject jsonObject = null;
            try {
                jsonObject = HttpJsonClient.requestForJSON(builder.build());
            } catch (Exception e) {
                LOG.error("verify wechat code get exception:" + e.getMessage(), null);
                jsonObject = new JSONObject();
            }
            return jsonObject;
        }
    }

    /**
     * Posts the WeChat verification code with the channel id, signed like the other requests, and
     * like CheckBindStatusTask returns an empty object when the request fails.
     */
    private class VerifyWechatAuthTask implements Callable {
        final String verificationCode;

        VerifyWechatAuthTask(String verificationCode) {
            this.verificationCode = verificationCode;
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public Object call() throws Exception {

            Request.Builder builder = HttpJsonClient.newRequestBuilder(getServiceUrl() + "/third/auth/v1/verifyWechatAuth");
            JSONObject req = new JSONObject();
            req.put("verificationCode", this.verificationCode);
            String wechatChannelId = "YOUR_WECHAT_APP_ID";
            req.put("channelId", wechatChannelId);
            // Signed after both fields are set, so both are covered.
            addSignature(req);

            builder.method("POST", RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), req.toString()));

            JSONObject jsonObject = null;
            try {
                jsonObject = HttpJsonClient.requestForJSON(builder.build());
            } catch (Exception e) {
                LOG.error("verify wechat code get exception:" + e.getMessage(), null);
                jsonObject = new JSONObject();
            }
            return jsonObject;
        }
    }

    /**
     * Logs in with the auth token from a successful poll response. Exceptions thrown during
     * authentication are passed on to the subscriber.
     */
    private class LoginSessionTask implements Callable {
        final JSONObject response;

        LoginSessionTask(WechatLoginPresenter presenter, JSONObject response) {
            this.response = response;
        }

        @Override
        public Object call() throws Exception {

            // Reads the token from the content object of the 200 poll response.
            String authToken = response.optJSONObject("content")
                    .optString("authToken");

            // A non-empty value from the next line is used as the host; otherwise the bootstrap
            // service host is used.
            String host = null;
            String profile = androidx.appcompat.widget
                    .a_2.serviceBaseUrl();
            if (!TextUtils.isEmpty(profile)) {
                host = profile;
            }
            if (host == null) {
                host = BootstrapManager.getInstance().getServiceHost();
            }
            // If the cache path cannot be read, the error is logged and a null directory is passed
            // on.
            File clientCacheDir = null;
            try {
                clientCacheDir = new File(AppComponents.file().getCachePath());
            } catch (Exception e) {
                LOG.error("BaseSession::error" + e.toString(), null);
            }
            BootstrapClient bootstrapClient = null;
            try {
                bootstrapClient = EdamClients.createBootstrapClient(host, clientCacheDir);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Service, auth, already-linked and Thrift failures are printed and rethrown, so the
            // Single fails and the error reaches the subscriber's error consumer.
            AuthenticationResult user = null;
            try {
                user = bootstrapClient.authenticateWithToken(authToken);
            } catch (ServiceException | AuthException | AlreadyLinkedException | ThriftException e) {
                e.printStackTrace();
                throw e;
            }
            return user;
        }
    }
}
