package billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AppComponents;
import com.evernote.util.HttpJsonClient;
import com.evernote.util.PreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger2;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Android in-app billing API for Google Play and Amazon App Store.
 */
public class PurchaseApi {

  protected final static Logger2 logger = new Logger2(PurchaseApi.class.getSimpleName(), null);

  public static enum ResponseCode {
    SUCCESS,
    ALREADY_PREMIUM,
    PREMIUM_PENDING,
    TRANSACTION_ID_IN_USE,
    INVALID_RECEIPT,
    BAD_SKU,
    INVALID_AUTH,
    SYSTEM_ERROR,
    SERVICE_UNAVAILABLE,
    NOT_PREMIUM,
    NOT_EXTENDABLE,
    SUBSCRIPTION_PENDING
  }

  /**
   * Responses we're expecting from the server on a purchase
   */
  private static final HashMap<String, String> validResponseCodes = new HashMap<String, String>();

  static {
    validResponseCodes.put("SUCCESS", null);
    validResponseCodes.put("ALREADY_PREMIUM", null);
  }

  private static JSONObject validateResponse(final JSONObject result) throws PurchaseException {
    final String resp_code = result.optString("responseCode");
    if (!TextUtils.isEmpty(resp_code)) {
      if (!validResponseCodes.containsKey(resp_code)) {
        throw new PurchaseException(resp_code);
      }
    }
    return result;
  }

  /**
   * Post Android in-app purchase action to server.
   *
   * @param action action defined in Android in-app purchase
   * @param params params to POST
   *
   * @throws PurchaseException api returns error
   */
  private static JSONObject postAndroidInAppPurchase(final Context context,
      final int action,
      final ArrayList<Pair<String, String>> params,
      final AppAccountInfo accountInfo)
      throws PurchaseException {
    return postRequest(context, action, params, accountInfo.getServiceUrl() + "/AndroidInAppPurchase.action", accountInfo);
  }

  /**
   * The form event name of a purchase action (the server dispatches on a parameter with this name
   * and an empty value): 2 pending purchase, 3 Google receipt, 5 Amazon receipt. The names are the
   * best-known ones, not checked against the server.
   */
  private static String actionEventName(int action) {
    switch (action) {
      case 2:
        return "getPendingPurchase";
      case 3:
        return "processReceipt";
      case 5:
        return "processAmazonReceipt";
      default:
        return "action" + action;
    }
  }

  /**
   * Posts the given params to the service URL and returns the validated JSON response.
   */
  private static JSONObject postRequest(
      final Context context,
      final int action,
      final ArrayList<Pair<String, String>> params,
      final String serviceUrl,
      final AppAccountInfo accountInfo)
      throws PurchaseException {

    Request.Builder requestBuilder = HttpJsonClient.newRequestBuilder(serviceUrl);
    String authToken;
    try {
      authToken = EvernoteService.getSession2(context, accountInfo).getAuthenticationToken();
      requestBuilder.addHeader("Cookie", "auth=" + authToken);
    } catch (Exception e) {
      logger.error("ENAndroidBilling:Got Exception in doPost while building request", e);
      throw new PurchaseException(ResponseCode.SYSTEM_ERROR);
    }

    // set request parameters
    final FormBody.Builder bodyBuilder = new FormBody.Builder();
    if (params != null) {
      for (Pair<String, String> p : params) {
        bodyBuilder.add(p.first, p.second);
      }
    }
    bodyBuilder.add(actionEventName(action), "");
    bodyBuilder.add("auth", authToken);
    bodyBuilder.add("extend", String.valueOf(accountInfo.isPayingUser())); // a paying user's purchase extends the subscription
    requestBuilder.method("POST", bodyBuilder.build());

    // send request
    JSONObject jsonResponse = null;
    try {
      jsonResponse = HttpJsonClient.requestForJSON(requestBuilder.build());
      validateResponse(jsonResponse);
    } catch (IOException e) {
      logger.error("ENAndroidBilling:Got IOException in doPost", e);
      throw new PurchaseException(ResponseCode.SYSTEM_ERROR);
    } catch (TTransportException e) {
      logger.error("ENAndroidBilling:Got TTransportException in doPost", e);
      throw new PurchaseException(ResponseCode.SYSTEM_ERROR);
    } catch (JSONException e) {
      logger.error("ENAndroidBilling:Got JSONException in doPost", e);
      throw new PurchaseException(ResponseCode.SYSTEM_ERROR);
    } finally {
      if (AppComponents.features().isDebugLoggingEnabled()) {
        logger.debug("HTTP POST request: " + serviceUrl + "\nWas request successful?: " + (jsonResponse != null),
            null);
      }
    }

    return jsonResponse;
  }

  /**
   * Get the pending purchase transacitonId for the user and sku.
   * This call is blocking and should not be called in UI thread.
   *
   * @param sku to be purchased
   *
   * @return pending transaction id if any
   *
   * @throws PurchaseException
   */
  public static String getPendingPurchase(Context context, AppAccountInfo accountInfo, String sku) throws PurchaseException {
    logger.info("ENAndroidBilling:invokeGetPendingPurchase sku:" + sku, null);
    ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    params.add(Pair.create("sku", sku));
    final JSONObject json = postAndroidInAppPurchase(context, 2, params, accountInfo);
    String pending_tx_id = json.optString("pendingTransactionId");
    androidx.appcompat.app.a_2.logInfo("ENAndroidBilling: Pending txnId:", pending_tx_id, logger, null);
    return pending_tx_id;
  }

  /**
   * Convert the receipt from Amazon store to a subscription for the user. <p> Note: this call is blocking
   * and shouldn't be called on the UI thread.
   *
   * @param requestJson receipt string
   *
   * @return Resulting Json
   *
   * @throws PurchaseException
   * @throws JSONException
   */
  public static JSONObject processAmazonReceipt(final Context context,
      final AppAccountInfo accountInfo,
      final String requestJson) throws PurchaseException, JSONException {
    logger.debug("ENAndroidBilling:Invoke processAmazonReceipt:" + requestJson, null);
    ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    params.add(Pair.create("receipt", requestJson));

    // offer is sent only if present
    final String offer = PreferenceHelper.getStringPreference(context,
        "action.tracker.upgrade_to_premium");
    if (offer != null) {
      params.add(Pair.create("offer", offer));
    }

    return postRequest(context, 5, params,
        accountInfo.getServiceUrl() + "/AmazonInAppPurchase.action", accountInfo);
  }

  /**
   * Convert the receipt from Google Play Store to a subscription for the user. <p> Note: this call is
   * blocking and shouldn't be called on the UI thread.
   *
   * @param purchaseData data returned on a purchase, on google play
   * @param signature Signature for the purchaseData.
   *
   * @return Resulting Json
   *
   * @throws PurchaseException
   * @throws JSONException
   */
  public static JSONObject processGoogleReceipt(final Context context,
      final AppAccountInfo accountInfo,
      final String purchaseData,
      final String signature)
      throws PurchaseException, JSONException {
    logger.debug("Invoke processGoogleReceipt signedData =" + purchaseData + " signature =" + signature, null);
    ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    params.add(Pair.create("signedData", purchaseData));
    params.add(Pair.create("signature", signature));

    // offer is sent only if present
    final String offer = PreferenceHelper.getStringPreference(context,
        "action.tracker.upgrade_to_premium");
    if (offer != null) {
      params.add(Pair.create("offer", offer));
    }

    return postAndroidInAppPurchase(context, 3, params, accountInfo);
  }

  public static JSONObject receiptToJson(final String amazonUserId, final Receipt receipt) throws JSONException {
    final JSONObject receiptJson = new JSONObject();
    receiptJson.put("userId", amazonUserId);
    receiptJson.put("itemType", receipt.getItemType());
    receiptJson.put("sku", receipt.getSku());
    receiptJson.put("token", receipt.getPurchaseToken());
    if (receipt.getSubscriptionPeriod() != null) {
      final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
      final JSONObject subscriptionJson = new JSONObject();
      if (subscriptionPeriod.getStartDate() != null) {
        subscriptionJson.put("startDate", subscriptionPeriod.getStartDate().getTime());
      }
      if (subscriptionPeriod.getEndDate() != null) {
        subscriptionJson.put("endDate", subscriptionPeriod.getEndDate().getTime());
      }
      receiptJson.put("subscriptionPeriod", subscriptionJson);
    }
    return receiptJson;
  }
}
