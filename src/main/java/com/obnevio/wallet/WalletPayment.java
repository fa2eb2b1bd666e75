/*
 * Drives wallet purchases through one instance for the whole process. It creates orders, pays from
 * the wallet balance, hands payment to Alipay or WeChat, and asks the server for an order's final
 * status. Payment outcomes go to a single PayListener set with setPayListener, while order
 * creation and lookups report through callbacks passed with each call. The last order number and
 * offer code are kept in fields. This lets refreshOrderStatus, checkOrderStatus and the Alipay
 * result handler query that order again later. Alipay SDK payments run on a worker thread and
 * return their result through a Handler.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evernote.payment.PayResult;
import com.evernote.payment.PaymentManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.evertask.wxapi.WechatApiHolder;
import com.obnevio.utils.JsonHelper;
import com.obnevio.wallet.request.orders.CreateFeatureOrderRequest;
import com.obnevio.wallet.request.orders.CreateOrderRequest;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.orders.PurchaseRecordResult;
import com.obnevio.wallet.request.pay.PayByBalanceRequest;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.PayInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import httpclient.HttpClient;
import httprequest.HttpRequestBuilder;
import httprequest.RequestBuilder;
import logging.Logger2;
import httpcallback.JsonCallback;
import net.UserAgentInterceptor;
import util.ApiHelpers;
import wechatpay.WechatPayTracker;

public class WalletPayment {

    protected static final Logger2 LOG = new Logger2(WalletPayment.class.getSimpleName(), null);

    public final int maxRetries = 10;
    private IWXAPI wxApi;
    /**
     * Set by payByBalance and createThirdPartyOrder, and read by refreshOrderStatus and
     * checkOrderStatus. Only the most recent order is remembered.
     */
    private String orderNumber;
    /**
     * Reused when an Alipay SDK success triggers queryOrderStatus, so an order call must set it
     * before paying.
     */
    private String offerCode;
    /**
     * The single receiver of payment outcomes. queryOrderStatus does nothing while this is null.
     */
    private PayListener payListener;

    /**
     * Handles what 1, the result map posted by payWithAlipay's worker thread. Status "9000" leads
     * to a server lookup of out_trade_no from the JSON result. Status "6001" leads to onCancel.
     * Any other status string is passed unchanged to onFailed.
     */
    private Handler.Callback callbackHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfoString = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (NullSafeStrings.contentEquals(resultStatus, "9000")) {//支付成功，需要先查询交易单号
                        try {
                            JSONObject object = new JSONObject(resultInfoString);
                            JSONObject body = object.optJSONObject("alipay_trade_app_pay_response");

                            String out_trade_no = body.optString("out_trade_no");

                            // The final outcome comes from the server lookup, not from the SDK
                            // status. The lookup uses the offerCode kept from the latest order
                            // call.
                            queryOrderStatus(out_trade_no, offerCode);
                        } catch (JSONException e) {
                            if (payListener != null) {
                                // A result string that cannot be parsed is reported with the
                                // generic code "1000".
                                payListener.onFailed("1000");
                            }
                            e.printStackTrace();
                        }
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            if (payListener != null) {
                                payListener.onCancel();
                            }

                        } else {
                            // 其他值就可以判断为支付失败
                            if (payListener != null) {
                                payListener.onFailed(resultStatus);
                            }
                        }
                    }
                    break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // more in a plain Handler.
            return false;
        }

    };
    /**
     * Bound to the looper of the thread that first calls getInstance, because the holder creates
     * the instance there. That thread runs callbackHandler for each Alipay result.
     */
    private Handler handler = new Handler(Looper.myLooper(), callbackHandler);

    private WalletPayment() {

    }

    private static class InstanceHolder {
        static WalletPayment instance = new WalletPayment();
    }

    public static WalletPayment getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * offerCode is stored before the callback check, so a later Alipay lookup can use it even when
     * no callback is given. Optional fields are copied only when they are non-empty. A non-empty
     * featureId wraps the request in CreateFeatureOrderRequest together with featureName. Both a
     * reply that parses to null and an HTTP failure end in onFailure.
     */
    public void createOrder(String productCode, String offerCode, String redemptionCode, String featureId, String featureName, String orderType, String payType, final CreateOrderCallback callback) {
        this.offerCode = offerCode;
        if (callback == null) {
            return;
        }
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOG.error("Got Exception in doPost while building request", e);
        }

        CreateOrderRequest createOrderRequest = new CreateOrderRequest();
        createOrderRequest.productCode = productCode;
        if (!TextUtils.isEmpty(redemptionCode)) {
            createOrderRequest.redemptionCode = redemptionCode;
        }
        if (!TextUtils.isEmpty(offerCode)) {
            createOrderRequest.offerCode = offerCode;
        }
        if (!TextUtils.isEmpty(orderType)) createOrderRequest.orderType = orderType;
        if (!TextUtils.isEmpty(payType)) createOrderRequest.payType = payType;
        String body;
        if (NullSafeStrings.isEmptyText(featureId)) {
            body = JsonHelper.getGson().toJson(createOrderRequest, CreateOrderRequest.class);
        } else {
            CreateFeatureOrderRequest request = new CreateFeatureOrderRequest(featureId, featureName, createOrderRequest);
            body = JsonHelper.getGson().toJson(request);
        }
        HttpRequestBuilder builder = ApiHelpers.newRequestHeader("auth-token", authToken);
        builder.header("User-Agent", UserAgentInterceptor.getUserAgent());
        // Here the host comes from AppComponents.defaultAccount, while the auth token comes from
        // accountManager's account.
        builder.url(String.format("%s/third/wallet/orders/v1/%s", AppComponents.defaultAccount().getInfo().getServiceUrl(), "create"));
        builder.setPost(true);
        builder.body(body);
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                OrderResult orderResult = Primitives.wrap(OrderResult.class).cast(new Gson().fromJson(s, OrderResult.class));
                if (orderResult == null) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess(orderResult);
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure();
            }
        });
    }

    /**
     * Sends a GET to userPurchaseLimit with membershipType as a query parameter. A null callback
     * is allowed and simply drops the result. A reply that parses to null counts as a failure.
     */
    public void fetchPurchaseLimit(String membershipType, final PurchaseLimitCallback callback) {
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOG.error("Got Exception in doPost while building request", e);
        }

        JSONObject object = new JSONObject();
        try {
            object.put("membershipType", membershipType);
        } catch (JSONException e) {
            LOG.error("Got Exception in doPost while building request", e);
        }
        HttpRequestBuilder builder = ApiHelpers.newRequestHeader("auth-token", authToken);
        builder.header("User-Agent", UserAgentInterceptor.getUserAgent());
        builder.url(String.format("%s/third/wallet/orders/v1/%s", AppComponents.defaultAccount().getInfo().getServiceUrl(), "userPurchaseLimit"));
        builder.setPost(false);
        builder.param("membershipType", membershipType);
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                if (callback == null) return;
                PurchaseRecordResult purchaseRecordResult = Primitives.wrap(PurchaseRecordResult.class).cast(new Gson().fromJson(s, PurchaseRecordResult.class));
                if (purchaseRecordResult == null) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess(purchaseRecordResult);
            }

            @Override
            public void onFailure(int i, String s) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted to handler as what 1, where the status is interpreted.
     */
    public void payWithAlipay(final Activity activity, final JSONObject object) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(object.optString("orderStr"), false);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Remembers orderNo for later status checks, then posts it with the Android client type. A
     * null reply, a PAY_FAILED code or a FAILED order gives onFailed("1000"). PAID gives onPayed
     * and UNPAID gives reTry. A reply with no order or with another status produces no callback.
     */
    public void payByBalance(String orderNo) {
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        orderNumber = orderNo;
        PayByBalanceRequest request = new PayByBalanceRequest();
        request.orderNumber = orderNo;
        // The server receives the enum ordinal, so reordering ClientType's constants changes the
        // value sent.
        request.clientType = ClientType.ANDROID.ordinal();
        HttpRequestBuilder builder = ApiHelpers.newRequestHeader("auth-token", authToken);
        builder.body(new Gson().toJson(request, PayByBalanceRequest.class));
        builder.setPost(true);
        builder.url(String.format("%s/third/wallet/balances/v1/pay", AppComponents.accountManager().getAccount().getInfo().getServiceUrl()));
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                OrderResult orderResult = Primitives.wrap(OrderResult.class).cast(new Gson().fromJson(s, OrderResult.class));

                if (payListener != null) {
                    if (orderResult == null || TextUtils.equals(orderResult.code, "PAY_FAILED")) {
                        payListener.onFailed("1000");
                    } else {
                        if (orderResult.order != null) {
                            if (orderResult.order.status == OrderStatus.PAID) {
                                payListener.onPayed(orderResult.order);
                            } else if (orderResult.order.status == OrderStatus.FAILED) {
                                payListener.onFailed("1000");
                            } else if (orderResult.order.status == OrderStatus.UNPAID) {
                                payListener.reTry();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (payListener != null) {
                    payListener.onFailed("1000");
                }
            }
        });
    }

    /**
     * The API object is created once, with the first payInfo's appid, and then reused. If WeChat
     * is not installed, the call ends with onFailed("1001") before anything is sent.
     */
    public void payWithWechat(Activity activity, PayInfo payInfo) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, payInfo.appid);
        }
        if (!WechatApiHolder.isWeChatInstalled(wxApi, activity)) {
            if (payListener != null) {
                payListener.onFailed("1001");
            }
            return;
        }
        wxApi.registerApp(payInfo.appid);
        PayReq req = new PayReq();
        req.appId = payInfo.appid;
        req.partnerId = payInfo.partnerid;
        req.prepayId = payInfo.prepayid;
        req.packageValue = payInfo.pkg;
        req.nonceStr = payInfo.noncestr;
        req.timeStamp = payInfo.timestamp;
        req.sign = payInfo.sign;
        wxApi.sendReq(req);
        WechatPayTracker.getInstance().onPayRequestSent();
    }

    /**
     * Opens the Alipay app through an alipays URI that carries the URL-encoded qrCodeSrc, and
     * expects an activity result with request code 1006. A missing Alipay package and a launch
     * error both end in onFailed("1005").
     */
    public void payWithAlipayApp(Activity activity, JSONObject object) {
        if (DisplayUtils.isPackageInstalled(activity, PaymentManager.ALIPAY_PACKAGE)) {
            try {
                // Uri.encode escapes the embedded URL, so its own query characters stay inside the
                // url parameter.
                String string = "alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(object.optString("qrCodeSrc"));
                Uri alipayUri = Uri.parse(string);
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, alipayUri), 1006);
            } catch (Exception e) {
                LOG.error(e, null);
                if (payListener != null) {
                    payListener.onFailed("1005");
                }
            }
        } else {
            if (payListener != null) {
                payListener.onFailed("1005");
            }
        }
    }

    /**
     * Like createOrder, this stores offerCode before the callback check. It also stores orderNo
     * for later status checks. orderNumber, payType and offerCode are sent as query parameters,
     * and the parsed OrderWithPayInfo is passed on as is.
     */
    public void createThirdPartyOrder(String orderNo, String offerCode, int payType, final ThirdPartyOrderCallback callback) {
        this.offerCode = offerCode;
        if (callback == null) {
            return;
        }
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        orderNumber = orderNo;
        HttpRequestBuilder builder = HttpClient.getInstance().newHttpRequestBuilder();
        builder.header("auth-token", authToken);
        builder.param("orderNumber", orderNo);
        builder.param("payType", String.valueOf(payType));
        builder.param("offerCode", offerCode);
        builder.url(String.format("%s/third/wallet/orders/v1/third_party", AppComponents.accountManager().getAccount().getInfo().getServiceUrl()));
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                OrderWithPayInfo orderWithPayInfo = Primitives.wrap(OrderWithPayInfo.class).cast(new Gson().fromJson(s, OrderWithPayInfo.class));
                callback.onSuccess(orderWithPayInfo);
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure();
            }
        });
    }

    /**
     * Queries the last stored order again with an empty offer code.
     */
    public void refreshOrderStatus() {
        queryOrderStatus(orderNumber,"");
    }

    /**
     * Queries the last stored order again with the given offer code.
     */
    public void checkOrderStatus(String offerCode) {
        queryOrderStatus(orderNumber, offerCode);
    }

    /**
     * Returns without any callback when no listener is set or orderNo is empty. The reply maps to
     * the listener as in payByBalance: PAID goes to onPayed, FAILED to onFailed("1000") and UNPAID
     * to reTry. A null reply or an HTTP failure gives onFailed("1000"). A reply with no order or
     * with another status produces no callback.
     */
    public void queryOrderStatus(String orderNo, String offerCode) {
        if (payListener == null) return;
        if (TextUtils.isEmpty(orderNo)) return;

        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        RequestBuilder builder = HttpClient.getInstance().newRequestBuilder();
        builder.header("auth-token", authToken);
        builder.url(String.format("%s/third/wallet/orders/v1/%s", AppComponents.accountManager().getAccount().getInfo().getServiceUrl(), orderNo));
        builder.param("offerCode",offerCode);
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                LOG.debug("onSuccess : " + s, null);
                OrderResult orderResult = Primitives.wrap(OrderResult.class).cast(new Gson().fromJson(s, OrderResult.class));

                if (orderResult == null) {
                    if (payListener != null) {
                        payListener.onFailed("1000");
                    }
                    return;
                }
                if (orderResult.order != null) {
                    if (payListener != null) {
                        if (orderResult.order.status == OrderStatus.PAID) {
                            payListener.onPayed(orderResult.order);
                        } else if (orderResult.order.status == OrderStatus.FAILED) {
                            payListener.onFailed("1000");
                        } else if (orderResult.order.status == OrderStatus.UNPAID) {
                            payListener.reTry();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                androidx.appcompat.app.a_2.s("onFailure : ", s, LOG, null);
                if (payListener != null) {
                    payListener.onFailed("1000");
                }
            }
        });
    }

    /**
     * Replaces any previous listener. Set it before starting a payment, because each outcome goes
     * only to whichever listener is set when that outcome arrives.
     */
    public void setPayListener(PayListener listener) {
        this.payListener = listener;
    }

    /**
     * reTry signals that an order is still UNPAID and leaves it to the caller to query again, for
     * example through checkOrderStatus.
     */
    public interface PayListener {
        void onCancel();

        void onPayed(Order order);

        void onFailed(String errorCode);

        void reTry();
    }

    public interface CreateOrderCallback {
        void onFailure();

        void onSuccess(OrderResult orderResult);
    }

    public interface PurchaseLimitCallback {
        void onSuccess(PurchaseRecordResult orderResult);

        void onFailure();
    }

    public interface ThirdPartyOrderCallback {
        void onFailure();

        void onSuccess(OrderWithPayInfo orderWithPayInfo);
    }
}
