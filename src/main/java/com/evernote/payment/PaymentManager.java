package com.evernote.payment;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.evernote.client.AppAccountInfo;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

/**
 * Runs the WeChat / Alipay payments of one account and hands their outcome to the waiting
 * PaymentCallback. The payment server that places orders cannot be reached here: every order
 * attempt ends in the "order failed" error (1006), nothing is ever paid, and the account keeps
 * its service level.
 */
public class PaymentManager {

    protected static final Logger2 LOGGER = Logger2.forClass(PaymentManager.class);

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The WeChat app id this build is registered under (the same one WechatApiHolder uses). */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String ERROR_WECHAT_NOT_INSTALLED = "1001";
    public static final String ERROR_ALIPAY_NOT_INSTALLED = "1005";
    public static final String ERROR_ORDER_FAILED = "1006";
    public static final String ERROR_CANCELLED = "6001";

    private enum Channel { WECHAT, ALIPAY }

    private static final Map<Integer, PaymentManager> sManagers = new HashMap<>();

    private final AppAccountInfo mAccountInfo;
    private PaymentCallback mCallback;
    private Activity mLastActivity;
    private String mLastSku;
    private boolean mLastRecurring;
    private boolean mLastFlag;
    private boolean mAwaitingResult;

    private PaymentManager(AppAccountInfo accountInfo) {
        mAccountInfo = accountInfo;
    }

    public static synchronized PaymentManager getInstance(AppAccountInfo accountInfo) {
        int key = accountInfo == null ? 0 : accountInfo.getUserId();
        PaymentManager manager = sManagers.get(key);
        if (manager == null) {
            manager = new PaymentManager(accountInfo);
            sManagers.put(key, manager);
        }
        return manager;
    }

    public static PaymentManager forAccount(AppAccountInfo accountInfo) {
        return getInstance(accountInfo);
    }

    public static PaymentManager getManager(AppAccountInfo accountInfo) {
        return getInstance(accountInfo);
    }

    public String getAppId() {
        return WECHAT_APP_ID;
    }

    // ---- starting payments ----

    public void payWechat(Activity activity, String sku, boolean flag, PaymentCallback callback) {
        start(activity, Channel.WECHAT, sku, false, flag, callback);
    }

    public void payWechatRecurring(Activity activity, String sku, boolean flag, PaymentCallback callback) {
        start(activity, Channel.WECHAT, sku, true, flag, callback);
    }

    public void payAlipay(Activity activity, String sku, boolean flag, PaymentCallback callback) {
        start(activity, Channel.ALIPAY, sku, false, flag, callback);
    }

    public void payAlipayRecurring(Activity activity, String sku, boolean flag, PaymentCallback callback) {
        start(activity, Channel.ALIPAY, sku, true, flag, callback);
    }

    /** Places an order without a chosen channel (paid later through the cashier page). */
    public void placeOrder(Activity activity, String sku, PaymentCallback callback) {
        mCallback = callback;
        mLastActivity = activity;
        mLastSku = sku;
        placeOrderFailed();
    }

    public void retryWechat() {
        start(mLastActivity, Channel.WECHAT, mLastSku, mLastRecurring, mLastFlag, mCallback);
    }

    public void retryAlipay() {
        start(mLastActivity, Channel.ALIPAY, mLastSku, mLastRecurring, mLastFlag, mCallback);
    }

    public void recheckWechat() {
        retryWechat();
    }

    public void recheckAlipay() {
        retryAlipay();
    }

    private void start(Activity activity, Channel channel, String sku, boolean recurring, boolean flag, PaymentCallback callback) {
        mCallback = callback;
        mLastActivity = activity;
        mLastSku = sku;
        mLastRecurring = recurring;
        mLastFlag = flag;
        if (activity != null) {
            String pkg = channel == Channel.WECHAT ? WECHAT_PACKAGE : ALIPAY_PACKAGE;
            if (!isInstalled(activity, pkg)) {
                onPayFailed(channel == Channel.WECHAT ? ERROR_WECHAT_NOT_INSTALLED : ERROR_ALIPAY_NOT_INSTALLED, null);
                return;
            }
        }
        placeOrderFailed();
    }

    /** No payment server: the order cannot be placed. */
    private void placeOrderFailed() {
        LOGGER.info("placeOrder - payment service not available; sku = " + mLastSku, null);
        onPayFailed(ERROR_ORDER_FAILED, "payment service not available");
    }

    private static boolean isInstalled(Activity activity, String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- results from the payment apps ----

    /** Whether the WeChat entry screen should close once it handed on its result. */
    public boolean shouldFinish() {
        return !mAwaitingResult;
    }

    public boolean needsResumeCheck() {
        return mAwaitingResult;
    }

    /** Back from the payment app without a result: nothing was paid. */
    public void performResumeCheck() {
        if (mAwaitingResult) {
            onPayCancelled();
        }
    }

    public void onPaySuccess() {
        // Only a paid order from the payment server confirms a purchase; none can exist here.
        mAwaitingResult = false;
        LOGGER.warn("onPaySuccess - no order placed; not confirmed", null);
        onPayFailed(ERROR_ORDER_FAILED, "no order to confirm");
    }

    public void onPayCancelled() {
        mAwaitingResult = false;
        PaymentCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void onPaymentCanceled() {
        onPayCancelled();
    }

    public void onPayFailed(String code, String message) {
        mAwaitingResult = false;
        PaymentCallback callback = mCallback;
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}
