/*
 * Shares a note to WeChat as a mini program card. share checks that WeChat is installed, then
 * requestPreShare shows a progress dialog and posts the note details to the service's preShare
 * endpoint. handlePreShareResponse acts on the reply's status: on status 6 it retries every 5
 * seconds for about a minute, and on status 1 it sends the card, loading the thumbnail through
 * ThumbnailTarget when a picture URL is given. The progress dialog, the handler and lastShareTime
 * carry state across these steps, and release cancels tagged requests and pending retries.
 * checkPhoneThenShare separately looks up whether the account has a phone identity.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.UserAgentInterceptor;

import com.bumptech.glide.Glide;
import com.evernote.Evernote;
import com.evernote.client.BaseSession2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.evertask.R;

import logging.Logger2;
import identity.EmailCheckResult;
import app.auth.IdentityType;

import io.reactivex.internal.operators.single.SingleJust;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import httpclient.HttpClient;
import httprequest.HttpRequestBuilder;
import httpcallback.JsonCallback;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/**
 * 获取图片并分享到 wechat 的助理工具
 */
public class WeChatMiniProgramShare {
    static protected final Logger2 LOG = new Logger2(WeChatMiniProgramShare.class.getSimpleName(), null);
    /**
     * These exception class names are matched as substrings of the failure response text to choose
     * which toast to show.
     */
    private static final String TIMEOUT_ERROR_NAME = SocketTimeoutException.class.getName();
    private static final String UNKNOWN_HOST_ERROR_NAME = UnknownHostException.class.getName();
    private static final String APP_ID = "<WECHAT_APP_ID>";

    /**
     * Created lazily by share. sendToWeChat creates its own instance instead of using this one.
     */
    private IWXAPI wxApi;
    /**
     * Created once by requestPreShare and reused. The HTTP callbacks act only while it is showing,
     * so dismissing or cancelling it ends the share.
     */
    private ProgressDialog dialog;
    /**
     * Cast to Activity wherever it is checked, so it must be an Activity instance.
     */
    Context context;
    private String noteGuid;
    private boolean businessNoteFlag = false;
    private String noteStoreUrl;

    /**
     * Holds the time of the first status-6 reply in the current share, or 0 before one arrives.
     * share resets it, so each share gets its own polling window.
     */
    private long lastShareTime = 0;

    public WeChatMiniProgramShare(Context context, String noteGuid, boolean businessNoteFlag, String
            noteStoreUrl) {
        this.context = context;
        this.noteGuid = noteGuid;
        this.businessNoteFlag = businessNoteFlag;
        // An empty store URL falls back to the current account's note store URL, read once at
        // construction.
        this.noteStoreUrl = TextUtils.isEmpty(noteStoreUrl) ? AppComponents.accountManager().getCurrentAccount().getInfo()
                .getNoteStoreUrl() : noteStoreUrl;
    }

    public void share() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, APP_ID);
        }

        boolean openWXApp = wxApi.isWXAppInstalled();

        if (!openWXApp) {
            // If the SDK reports WeChat as missing, a package check for com.tencent.mm is tried
            // before the not-installed toast.
            openWXApp = DisplayUtils.isPackageInstalled(context, "com.tencent.mm");
        }

        if (openWXApp) {
            // Resetting to 0 starts a fresh 60-second polling window for status-6 replies.
            lastShareTime = 0;
            requestPreShare();
        } else {//show wechat not installed
            ToastUtils.showToast(R.string.yx_payment_wechat_not_installed);
        }
        // The tracking event is sent whether or not WeChat was found.
        Tracker.trackEventWithExtras("note_share", "click_note_share_wechat", "", null);
    }

    final void requestPreShare() {
        // Without a note guid, no request is sent and the network error toast is shown instead.
        if (NullSafeStrings.isEmptyText(noteGuid)) {
            showFailure("FAILED: NoteGuid is null", context.getResources().getString(R.string
                    .net_error));
            return;
        }
        // The dialog is touched only while the activity is alive. Errors creating or showing it
        // are logged, and the request is still sent.
        if (!(context == null || ((Activity) context).isDestroyed())) {
            try {
                // The dialog is reused across polling retries, so repeated calls do not stack
                // dialogs.
                if (dialog == null) {
                    dialog = new ProgressDialog(context);
                    dialog.setMessage(context.getString(R.string.processing));
                    dialog.setIndeterminate(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new CancelShareListener(this));
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                LOG.error(e, null);
            }
        }

        // If the session or token lookup throws, the request is still sent with an empty
        // authToken.
        String authToken = "";
        try {
            authToken = EvernoteService.getSession2(context, AppComponents.accountManager().getCurrentAccount()
                    .getInfo()).getAuthenticationToken();
        } catch (Exception e) {
        }
        HttpRequestBuilder requestBuilder = HttpClient.getInstance().newRequest();
        requestBuilder.url(AppComponents.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/share/note/v1/preShare");
        requestBuilder.addParam("authToken", authToken);
        requestBuilder.addParam("noteGuid", noteGuid);
        requestBuilder.addParam("userAgent", UserAgentInterceptor.getUserAgent());
        requestBuilder.addParam("deviceId", DisplayUtils.getDeviceId());
        requestBuilder.addParam("businessNoteFlag", businessNoteFlag ? "1" : "0");
        requestBuilder.addParam("noteStoreUrl", noteStoreUrl);
        // The class tag lets CancelShareListener and release cancel this request.
        requestBuilder.tag(WeChatMiniProgramShare.class);
        requestBuilder.execute(new JsonCallback() {
            @Override
            public void onFailure(int statusCode, String response) {
                // A reply that arrives after the dialog was dismissed or cancelled is ignored.
                if (dialog != null && dialog.isShowing()) {
                    // A timeout with a non-200 status shows the processing message. An unknown
                    // host with status 0 shows the network error, and anything else gets the
                    // generic failure toast. For example, status 0 with a SocketTimeoutException
                    // name takes the first branch.
                    if (statusCode != 200 && !NullSafeStrings.isEmptyText(response) && response.contains(TIMEOUT_ERROR_NAME)) {
                        showFailure(response, context.getResources().getString(R.string.processing_loading));
                    } else if (statusCode == 0 && !NullSafeStrings.isEmptyText(response) && response.contains
                            (getUnknownHostErrorName())) {
                        showFailure(response, context.getResources().getString(R.string.net_error));
                    } else {
                        reportError(WeChatMiniProgramShare.this, response);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                if (dialog != null && dialog.isShowing()) {
                    // Gson builds the bean from the JSON body. Primitives.wrap returns a
                    // non-primitive class unchanged, so the cast is to the bean class itself.
                    WeChatMiniProgramPreShareBean bean = Primitives.wrap(WeChatMiniProgramPreShareBean
                            .class).cast(new Gson().fromJson(response, WeChatMiniProgramPreShareBean.class));
                    handlePreShareResponse(WeChatMiniProgramShare.this, bean);
                }
            }
        });
    }

    static void handlePreShareResponse(WeChatMiniProgramShare share, WeChatMiniProgramPreShareBean
            response) {
        // Nothing happens once the activity is gone, so a late reply cannot show toasts on it.
        if (share.context == null || ((Activity) share.context).isDestroyed()) {
            return;
        }
        // A missing bean or missing content gives the generic failure toast.
        if (response == null || response.content == null) {
            share.showFailure("response is null", "");
            return;
        }

        // Status 6 schedules a delayed retry, status 1 sends the card, and any other status shows
        // the server's message and closes the dialog.
        switch (response.content.status) {
            case 6:
                // The first status-6 reply stamps the start time, and the interval below is
                // measured from that stamp.
                if (share.lastShareTime == 0) {
                    share.lastShareTime = System.currentTimeMillis();
                }

                long interval = System.currentTimeMillis() - share.lastShareTime;
                // Each retry is posted 5 seconds after a reply until more than 60 seconds have
                // passed since the first status 6. For example, a reply at 61 seconds shows the
                // server message instead of retrying.
                if (interval > 60000L) {
                    share.showResponseMessage(response, "");
                    share.dismissProgress();
                } else {
                    if (share.handler == null) {
                        // The handler keeps only a weak reference to the activity, and
                        // DelayedPreShareTask checks that reference before retrying.
                        share.handler = new ActivityHandler((Activity) share.context);
                    }
                    share.handler.postDelayed(new DelayedPreShareTask(share), 5000L);
                }
                break;
            case 1:
                // With no picture URL, the default thumbnail is sent at once. Otherwise Glide
                // loads the picture and ThumbnailTarget completes the send.
                if (NullSafeStrings.isEmptyText(response.content.sharePic)) {
                    share.dismissProgress();
                    share.sendToWeChat(response, share.getDefaultThumbnail());
                } else {
                    Glide.with(share.context).load(response.content.sharePic).into(new ThumbnailTarget(share, response));
                }
                break;
            default:
                share.showResponseMessage(response, "");
                share.dismissProgress();
        }
    }

    final void sendToWeChat(WeChatMiniProgramPreShareBean preShareBean, byte[] thumbData) {
        // A null bean shows only the failure toast. Callers reach this point from
        // handlePreShareResponse or ThumbnailTarget with a bean whose content was already checked.
        if (preShareBean == null) {
            ToastUtils.showToast(context.getResources().getString(R.string.share_wechat_miniprogram_failed),
                    1);
            return;
        }

        // The card's webpageUrl, type, userName and path are copied directly from the server
        // reply, with userName taken from miniAppId.
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = preShareBean.content.webPageUrl;
        miniProgram.miniprogramType = preShareBean.content.miniProgramType;
        miniProgram.userName = preShareBean.content.miniAppId;
        miniProgram.path = preShareBean.content.sharePath;

        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = preShareBean.content.title;
        message.description = preShareBean.content.description;
        message.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every share request carries this same fixed transaction string.
        req.transaction = "yxbj_wechat_mini_program_share_transaction";
        req.message = message;
        // WXSceneSession targets a chat conversation rather than Moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // A new API object is created for each send instead of reusing wxApi.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.sendReq(req);
    }

    final byte[] getDefaultThumbnail() {
        // Decodes the bundled default image and encodes it as PNG. The quality value of 100 is
        // ignored because PNG is lossless.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_wechatminiprogram_default);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    final void dismissProgress() {
        try {
            // Dismisses only on the main thread; a call from any other thread leaves the dialog
            // showing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            LOG.error(e, null);
        }
    }

    private void showFailure(String reason, String failMsg) {
        try {
            // Errors from dismissal and logging are caught, so the toast below still shows.
            dismissProgress();
            LOG.error("FAILED: StatusCode is  " + reason, null);
        } catch (Exception e) {
            LOG.error(e, null);
        }
        if (!(context == null || ((Activity) context).isDestroyed())) {
            // An empty failMsg falls back to the generic mini program share failure text.
            ToastUtils.showToast(NullSafeStrings.isEmptyText(failMsg) ? context.getResources().getString(R
                    .string.share_wechat_miniprogram_failed) : failMsg, 1);
        }
    }

    private void showResponseMessage(WeChatMiniProgramPreShareBean response, String showMsg) {
        // Chinese locales show content.message and all others show content.enMessage. When the
        // chosen text is empty, showMsg is shown instead, or the generic failure text if showMsg
        // is also empty.
        if (ChinaNetworkUtil.isChineseLocale(context.getResources().getConfiguration().locale)) {
            if (response == null || response.content == null || NullSafeStrings.isEmptyText(response
                    .content.message)) {
                showFailure("response.content.message is null", showMsg);
            } else {
                ToastUtils.showToast(response.content.message, 1);
            }
        } else {
            if (response == null || response.content == null || NullSafeStrings.isEmptyText(response
                    .content.enMessage)) {
                showFailure("response.content.enMessage is null", showMsg);
            } else {
                ToastUtils.showToast(response.content.enMessage, 1);
            }
        }
    }

    /**
     * Used by the HTTP callback and by ThumbnailTarget to show the generic failure toast, logging
     * the message as the reason.
     */
    static void reportError(WeChatMiniProgramShare share, String message) {
        share.showFailure(message, "");
    }

    static String getUnknownHostErrorName() {
        return UNKNOWN_HOST_ERROR_NAME;
    }

    // Notifies the callback when the current account has a phone number identity.
    public void checkPhoneThenShare(final PhoneBindCallback callback) {
        // A cached bootstrap result is wrapped as an immediate Single. Otherwise the bootstrap
        // info is fetched on the io scheduler, and a null first value becomes a
        // NullPointerException error.
        Single<BaseSession2.BootstrapResult> single = null;
        BaseSession2.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapWrapper();
        if (bootstrapResult != null) {
            single = RxJavaPlugins.onAssembly(new SingleJust<>(bootstrapResult));
        } else {
            single = EvernoteService.getBootstrapInfo2(Evernote.getAppContext(), null, null)
                    .subscribeOn(Schedulers.io()).flatMap(new Function<Pair<BaseSession2.BootstrapResult, String>, Single<BaseSession2.BootstrapResult>>() {
                        @Override
                        public Single<BaseSession2.BootstrapResult> apply(Pair<BaseSession2.BootstrapResult, String> sessionSetupResult) throws Exception {
                            BaseSession2.BootstrapResult bootstrapResult = sessionSetupResult.getFirst();
                            if (bootstrapResult != null) {
                                return RxJavaPlugins.onAssembly(new SingleJust<>(bootstrapResult));
                            }
                            return Single.error(new NullPointerException());
                        }
                    });
        }
        single.flatMap(new Function<BaseSession2.BootstrapResult, Single<EmailCheckResult>>() {
            @Override
            public Single<EmailCheckResult> apply(BaseSession2.BootstrapResult result) throws Exception {
                BaseSession2.BootstrapResult bootstrapWrapper = result;
                // The bound mobile number is checked first and the email second, both through
                // checkEmailExists2.
                String mobileNumCheckWording = AppComponents.accountManager().getCurrentAccount().getInfo().getBoundMobile();
                if (!TextUtils.isEmpty(mobileNumCheckWording))
                    return bootstrapWrapper
                            .checkEmailExists2(mobileNumCheckWording);
                String emailCheckWording = AppComponents.accountManager().getCurrentAccount().getInfo().getEmail();
                if (!TextUtils.isEmpty(emailCheckWording))
                    return bootstrapWrapper
                            .checkEmailExists2(emailCheckWording);
                // Returning null from a flatMap function makes RxJava signal a
                // NullPointerException, which reaches the error consumer and is only logged.
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EmailCheckResult>() {
                    @Override
                    public void accept(EmailCheckResult result) throws Exception {
                        EmailCheckResult emailCheckResult = result;
                        // A null result, null identity info or an empty identity list means the
                        // callback is not called.
                        if (emailCheckResult != null && emailCheckResult.getIdentityInfo() != null &&
                                emailCheckResult.getIdentityInfo().getIdentities() != null
                                && emailCheckResult.getIdentityInfo().getIdentities().size() > 0) {
                            boolean hasPhoneIdentity = false;
                            // The loop scans every identity; a single PHONE_NUMBER identity is
                            // enough to call the callback.
                            for (int i = 0; i < emailCheckResult.getIdentityInfo().getIdentities().size(); i++) {
                                if (emailCheckResult.getIdentityInfo().getIdentities().get(i).getType() == IdentityType.PHONE_NUMBER) {
                                    hasPhoneIdentity = true;
                                }
                            }
                            // The callback hears only about the phone-bound case; there is no call
                            // when no phone identity is found.
                            if (hasPhoneIdentity) {
                                callback.onPhoneBound();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOG.error(throwable, null);
                    }
                });
    }

    public void release() {
        // Cancels by the class, which is the tag the requests carry.
        HttpClient.getInstance().cancelTag(WeChatMiniProgramShare.class);
        // Removing every pending message drops any queued status-6 retry. Clearing the field makes
        // a later poll create a new handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Created on the first status-6 reply and cleared by release. DelayedPreShareTask reads its
     * activity reference.
     */
    ActivityHandler handler;

    /**
     * Adds no message handling of its own; it only carries a weak reference to the activity for
     * the delayed retry check.
     */
    static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        ActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

}
