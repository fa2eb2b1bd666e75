package payment;

import com.google.gson.annotations.SerializedName;

/**
 * How an order is paid; each kind has the numeric code the payment service and the stored account
 * settings use (JSON carries either the code or the name). Order parcels the code and reads it back
 * as the ordinal, so each code equals its constant's ordinal.
 */
public enum PayType {
    @SerializedName(value = "0", alternate = {"ALIPAY_APP"})
    ALIPAY_APP(0),
    @SerializedName(value = "1", alternate = {"WXPAY_APP"})
    WXPAY_APP(1),
    @SerializedName(value = "2", alternate = {"ALIPAY_APP_RECURRING"})
    ALIPAY_APP_RECURRING(2),
    @SerializedName(value = "3", alternate = {"WXPAY_APP_RECURRING"})
    WXPAY_APP_RECURRING(3),
    @SerializedName(value = "4", alternate = {"FREE_WITH_ALIPAY_SIGN"})
    FREE_WITH_ALIPAY_SIGN(4),
    @SerializedName(value = "5", alternate = {"BALANCE_PAY_WITH_ALIPAY_APP_SIGN"})
    BALANCE_PAY_WITH_ALIPAY_APP_SIGN(5),
    @SerializedName(value = "6", alternate = {"BALANCE_NON_ITUNES"})
    BALANCE_NON_ITUNES(6);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int payType() {
        return payType;
    }

    /** The kind with the given code, or null when no kind has it. */
    public static PayType getByValue(int value) {
        for (PayType type : values()) {
            if (type.payType == value) {
                return type;
            }
        }
        return null;
    }
}
