package wechatpay;

import com.evernote.client.tracker.Tracker;

/**
 * Records that a WeChat Pay request was handed to WeChat (the answer arrives later in
 * WXPayEntryActivity), for payment analytics.
 */
public final class WechatPayTracker {

    private static final WechatPayTracker INSTANCE = new WechatPayTracker();

    private volatile long lastRequestMillis;

    private WechatPayTracker() {
    }

    public static WechatPayTracker getInstance() {
        return INSTANCE;
    }

    public void onPayRequestSent() {
        lastRequestMillis = System.currentTimeMillis();
        Tracker.trackEvent("payment", "wechat_pay_request_sent", "android", null);
    }

    /** When the last request was sent (0 = none in this process). */
    public long getLastRequestMillis() {
        return lastRequestMillis;
    }
}
