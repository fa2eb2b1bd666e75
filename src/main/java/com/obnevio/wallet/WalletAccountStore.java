/*
 * Holds the signed-in user's wallet state in one instance for the whole process: account info,
 * balances per user, remaining transcription time, an RSA key record and the trade passcode
 * setting. Each load method sends one request to the account's service URL with the current auth
 * token. It parses the JSON reply with Gson in the callback and stores the result in a field.
 * Failures are ignored, so fields keep their previous values. Getters return placeholders until a
 * load has succeeded. Balance and available-time changes are pushed to registered listeners, while
 * the other values must be read again after their load completes.
 */
package com.obnevio.wallet;

import android.util.Base64;

import com.evernote.util.AppComponents;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.GetAvailableTimeReply;
import com.obnevio.wallet.request.reply.GetBalanceReply;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;
import com.obnevio.wallet.request.reply.account.GetRsaPrivateKeyReply;
import com.obnevio.wallet.request.reply.account.GetTradePasscodeSettingReply;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import httpclient.HttpClient;
import httprequest.HttpRequestBuilder;
import httprequest.RequestBuilder;
import httpcallback.JsonCallback;
import net.UserAgentInterceptor;
import util.ApiHelpers;
import payment.PayTypeFormatter;

public class WalletAccountStore {
    /**
     * Null until loadAccountInfo succeeds, and isAccountIncomplete treats null as incomplete.
     */
    private GetAccountInfoReply accountInfo;
    private List<OnBalanceListener> balanceListeners = new ArrayList<>();
    private List<OnAvailableTimeListener> availableTimeListeners = new ArrayList<>();
    /**
     * Keyed by the user id that is current when a balance is stored. Each getter looks up the user
     * signed in at the time of the call, so it finds nothing for a user whose balance has not been
     * loaded.
     */
    private Map<Integer, BalanceInfo> balances = new HashMap<>();
    /**
     * -1 marks that no value has arrived yet, and getAvailableTimeText returns an empty string for
     * it.
     */
    private int availableTime = -1;
    private RsaPrivateKey rsaPrivateKey;
    /**
     * Boxed so that null can mean the setting has not been loaded yet, which callers of
     * getTradePasscodeEnabled must handle.
     */
    private Boolean tradePasscodeEnabled;
    /**
     * Always prints two decimals: 12.3 becomes "12.30" and 0.5 becomes "0.50".
     */
    private DecimalFormat balanceFormat = new DecimalFormat("0.00");

    /**
     * The holder class is initialized, and the single instance built, on the first getInstance
     * call. JVM class initialization makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        static WalletAccountStore instance = new WalletAccountStore();
    }

    public static WalletAccountStore getInstance() {
        return InstanceHolder.instance;
    }

    private WalletAccountStore() {

    }

    /**
     * contains is checked first, so adding the same listener twice still gives one notification
     * per update.
     */
    public void addBalanceListener(OnBalanceListener listener) {
        if (!balanceListeners.contains(listener)) {
            balanceListeners.add(listener);
        }
    }

    public void addAvailableTimeListener(OnAvailableTimeListener listener) {
        if (!availableTimeListeners.contains(listener)) {
            availableTimeListeners.add(listener);
        }
    }

    /**
     * Falls back to an empty auth token when the account lookup throws, and still sends the
     * request. The reply's balanceInfo goes through updateBalance, which also notifies listeners.
     */
    public void loadBalances() {
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        RequestBuilder builder = HttpClient.getInstance().newRequestBuilder();
        builder.header("auth-token", authToken);
        builder.header("User-Agent", UserAgentInterceptor.getUserAgent());
        builder.url(String.format("%s/third/wallet/balances/v1", AppComponents.accountManager().getAccount().getInfo().getServiceUrl()));
        builder.param("clientType", "3");
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                // Primitives.wrap leaves a non-primitive class unchanged, so this is a plain
                // checked cast. Gson returns null for an empty body, which the next line checks.
                GetBalanceReply getBalanceReply = Primitives.wrap(GetBalanceReply.class).cast(new Gson().fromJson(s, GetBalanceReply.class));
                if (getBalanceReply != null) updateBalance(getBalanceReply.balanceInfo);
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * Unlike the other loads, this one is a POST built by ApiHelpers. It puts the token under an
     * "auth" header and sends a freshly serialized RequestParams as the body. The reply's data
     * field is passed to updateAvailableTime.
     */
    public void loadAvailableTime() {
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        HttpRequestBuilder builder = ApiHelpers.newRequestHeader("auth", authToken);
        builder.header("User-Agent", UserAgentInterceptor.getUserAgent());
        builder.url(String.format("%s/third/voice/api/voice/getAvailableTime", AppComponents.accountManager().getAccount().getInfo().getServiceUrl()));
        builder.setPost(true);
        builder.body(new Gson().toJson(new RequestParams(), RequestParams.class));
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                GetAvailableTimeReply getAvailableTimeReply = Primitives.wrap(GetAvailableTimeReply.class).cast(new Gson().fromJson(s, GetAvailableTimeReply.class));
                if (getAvailableTimeReply != null) updateAvailableTime(getAvailableTimeReply.data);
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public Boolean getTradePasscodeEnabled() {
        return tradePasscodeEnabled;
    }

    public String getAvailableTimeText() {
        if (availableTime == -1) {
            return "";
        } else {
            return PayTypeFormatter.format(availableTime);
        }
    }

    public GetAccountInfoReply getAccountInfo() {
        return accountInfo;
    }

    /**
     * Converts the stored cents to a float amount, for example totalBalanceInCents 1234 gives
     * 12.34. Returns 0 when no balance is stored for the current user.
     */
    public float getTotalBalance() {
        if (balances.get(AppComponents.accountManager().getAccount().getUserId()) == null) {
            return 0;
        }
        return balances.get(AppComponents.accountManager().getAccount().getUserId()).totalBalanceInCents * 1.0f / 100;
    }

    /**
     * Shows "- - - -" until a balance for the current user is stored. After that it shows the
     * total in the two-decimal format, for example 1234 cents gives "12.34".
     */
    public String getTotalBalanceText() {
        if (balances.get(AppComponents.accountManager().getAccount().getUserId()) == null) {
            return "- - - -";
        }
        return balanceFormat.format(balances.get(AppComponents.accountManager().getAccount().getUserId()).totalBalanceInCents * 1.0f / 100);
    }

    /**
     * Same as getTotalBalanceText but reads nonITunesBalanceInCents. This is the text that
     * updateBalance sends to listeners.
     */
    public String getNonITunesBalanceText() {
        if (balances.get(AppComponents.accountManager().getAccount().getUserId()) == null) {
            return "- - - -";
        }
        return balanceFormat.format(balances.get(AppComponents.accountManager().getAccount().getUserId()).nonITunesBalanceInCents * 1.0f / 100);
    }

    /**
     * Null when no balance has been stored for the current user.
     */
    public BalanceInfo getBalanceInfo() {
        return balances.get(AppComponents.accountManager().getAccount().getUserId());
    }

    /**
     * Stores the reply's rsakey, whose publicKey field encryptWithRsa reads. encryptWithRsa
     * returns an empty string until this has succeeded.
     */
    public void loadRsaKey() {
        if (rsaPrivateKey != null && System.currentTimeMillis() > rsaPrivateKey.expireTime) {
            return;
        }
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        RequestBuilder builder = HttpClient.getInstance().newRequestBuilder();
        builder.header("auth-token", authToken);
        builder.header("User-Agent", UserAgentInterceptor.getUserAgent());
        builder.url(String.format("%s/third/wallet/accounts/v1/rsa/key", AppComponents.accountManager().getAccount().getInfo().getServiceUrl()));
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                GetRsaPrivateKeyReply getRsaPrivateKeyReply = Primitives.wrap(GetRsaPrivateKeyReply.class).cast(new Gson().fromJson(s, GetRsaPrivateKeyReply.class));
                rsaPrivateKey = getRsaPrivateKeyReply.rsakey;
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * Sets tradePasscodeEnabled from the reply's enableTradePasscode flag. Unlike the other loads,
     * this request carries no User-Agent header.
     */
    public void loadTradePasscodeSetting() {
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        RequestBuilder builder = HttpClient.getInstance().newRequestBuilder();
        builder.header("auth-token", authToken);
        builder.url(String.format("%s/third/wallet/accounts/v1/password", AppComponents.accountManager().getAccount().getInfo().getServiceUrl()));
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                GetTradePasscodeSettingReply getTradePasscodeSettingReply = Primitives.wrap(GetTradePasscodeSettingReply.class).cast(new Gson().fromJson(s, GetTradePasscodeSettingReply.class));
                tradePasscodeEnabled = getTradePasscodeSettingReply.enableTradePasscode;
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * True when account info has not been loaded or has no account. Also true when any one of
     * these is off: cell phone binding, trade passcode binding, WeChat binding or two-step
     * verification.
     */
    public boolean isAccountIncomplete() {
        return accountInfo == null || accountInfo.account == null || !accountInfo.account.bindCellPhone || !accountInfo.account.bindTradePasscode || !accountInfo.account.bindWechat || !accountInfo.account.enable2Step;
    }

    /**
     * Falls back to ClientType.UNDEFINED when the current user has no stored balance.
     */
    public ClientType getPreviousPayClient() {
        if (balances.get(AppComponents.accountManager().getAccount().getUserId()) != null)
            return balances.get(AppComponents.accountManager().getAccount().getUserId()).previousPayClient;
        else
            return ClientType.UNDEFINED;
    }

    /**
     * Replaces accountInfo with the parsed reply, which is null when the body is empty.
     */
    public void loadAccountInfo() {
        String authToken = "";
        try {
            authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        RequestBuilder builder = HttpClient.getInstance().newRequestBuilder();
        builder.header("auth-token", authToken);
        builder.header("User-Agent", UserAgentInterceptor.getUserAgent());
        builder.url(String.format("%s/third/wallet/accounts/v1", AppComponents.accountManager().getAccount().getInfo().getServiceUrl()));
        builder.execute(new JsonCallback() {
            @Override
            public void onSuccess(int i, String s) {
                accountInfo = Primitives.wrap(GetAccountInfoReply.class).cast(new Gson().fromJson(s, GetAccountInfoReply.class));
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public void removeBalanceListener(OnBalanceListener listener) {
        balanceListeners.remove(listener);
    }

    public void removeAvailableTimeListener(OnAvailableTimeListener listener) {
        availableTimeListeners.remove(listener);
    }

    /**
     * Decodes the stored Base64 X.509 public key, encrypts the UTF-8 bytes with RSA PKCS#1 v1.5
     * padding and returns the result as Base64. Returns an empty string when no key is loaded or
     * when any step throws. One such case is text longer than the key size in bytes minus 11,
     * which is 245 bytes for a 2048-bit key.
     */
    public String encryptWithRsa(String text) {
        if (rsaPrivateKey == null) return "";
        String encrypted = "";
        String key = rsaPrivateKey.publicKey;
        try {
            byte[] decoded = Base64.decode(key, Base64.DEFAULT);
            RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks into long output. A 256-byte ciphertext becomes
            // 344 characters, so the returned string contains newlines.
            encrypted = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Stores the balance before notifying, so getNonITunesBalanceText inside the loop already
     * reads the new value. Each listener receives that text together with the reply's balanceUnit.
     */
    public void updateBalance(BalanceInfo balanceInfo) {
        balances.put(AppComponents.accountManager().getAccount().getUserId(), balanceInfo);
        for (OnBalanceListener listener : balanceListeners) {
            if (listener == null) continue;

            listener.onBalanceChanged(getNonITunesBalanceText(), balanceInfo.balanceUnit);
        }
    }

    /**
     * Each listener gets both the raw value and its PayTypeFormatter text. Null entries are
     * skipped.
     */
    public void updateAvailableTime(int availableTime) {
        this.availableTime = availableTime;
        for (OnAvailableTimeListener listener : availableTimeListeners) {
            if (listener == null) continue;
            listener.onAvailableTimeChanged(availableTime, PayTypeFormatter.format(availableTime));
        }
    }

    public interface OnBalanceListener {
        void onBalanceChanged(String balanceText, String unit);
    }

    public interface OnAvailableTimeListener {
        void onAvailableTimeChanged(int availableTime, String availableTimeText);
    }
}
