/*
 * Groups one IncentiveModel per payment channel (wxpay, alipay, balancepay) and answers display
 * questions about them. Most getters pick a model through findIncentiveModelByPaymentWay and
 * return one of its string fields, turning a null model or an empty field into "" so callers never
 * get null. getBestDiscountPair compares the wxpay and alipay discounted values after parsing them
 * with parseFloatWrapper. The three models pass through a Parcel in the order alipay, wxpay,
 * balancepay.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.appcompat.app.LogHelper;

import logging.Logger2;
import app.privilege.PayChannel;

/**
 * 用于描述激励活动的数据结构
 */
@Keep
public class IncentiveListModel implements Parcelable {

    /**
     * Used only by parseFloatWrapper to log values that fail to parse.
     */
    private static final Logger2 LOGGER = Logger2.getLogger(IncentiveListModel.class);

    // 激励活动的枚举类型
    private static final String INCENTIVE_TYPE_BONUS = "BONUS";

    private static final String INCENTIVE_TYPE_SAVINGS = "SAVINGS";

    private static final String INCENTIVE_TYPE_TRIAL = "TRIAL";

    public IncentiveModel wxpay;

    public IncentiveModel alipay;

    public IncentiveModel balancepay;

    /**
     * The read order alipay, wxpay, balancepay matches writeToParcel rather than the field
     * declaration order, and any entry written as null comes back null.
     */
    protected IncentiveListModel(Parcel in) {
        this.alipay = in.readParcelable(IncentiveModel.class.getClassLoader());
        this.wxpay = in.readParcelable(IncentiveModel.class.getClassLoader());
        this.balancepay = in.readParcelable(IncentiveModel.class.getClassLoader());
    }

    /**
     * Any parse failure, including a null or non-numeric value such as "abc", is logged and
     * replaced by 10f, so this method never throws. For example, "8.5" returns 8.5f.
     */
    private Float parseFloatWrapper(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            LogHelper.logConcat("::parseFloatWrapper got an exception when parse ", value, LOGGER, null);
        }
        return 10f;
    }

    /**
     * 通过支付方式找到相应活动的IncentiveModel
     */
    public IncentiveModel findIncentiveModelByPaymentWay(PayChannel paymentChannel) {
        // A null channel, or any channel other than these three, falls through to alipay, so
        // callers get the alipay model by default.
        if (paymentChannel == PayChannel.WX_PAY) {
            return wxpay;
        }
        if (paymentChannel == PayChannel.ALI_PAY) {
            return alipay;
        }
        if (paymentChannel == PayChannel.BALANCE_PAY) {
            return balancepay;
        }
        return alipay;
    }

    /**
     * 获取支付宝支付的折后的月均金额
     *
     * @return String
     */
    public String getAliPayDiscountedPriceAsMonthly() {
        return (alipay != null && !TextUtils.isEmpty(alipay.discountedPriceAsMonthly)) ? alipay.discountedPriceAsMonthly : "";
    }

    /**
     * 获取优惠名称
     *
     * @return String
     */
    public String getAliPayPromotionName() {
        return (alipay != null && !TextUtils.isEmpty(alipay.promotionName)) ? alipay.promotionName : "";
    }

    /**
     * 挑选出最优质的折扣和对应的promotionName
     *
     * @return Pair
     */
    public Pair<Float, String> getBestDiscountPair() {
        // A channel takes part only if its model exists and both discountedValue and promotionName
        // are non-empty.
        Pair<Float, String> pair1 = null;
        if (alipay != null && !TextUtils.isEmpty(alipay.discountedValue) && !TextUtils.isEmpty(alipay.promotionName)) {
            pair1 = new Pair<>(parseFloatWrapper(alipay.discountedValue), alipay.promotionName);
        }
        Pair<Float, String> pair2 = null;
        if (wxpay != null && !TextUtils.isEmpty(wxpay.discountedValue) && !TextUtils.isEmpty(wxpay.promotionName)) {
            pair2 = new Pair<>(parseFloatWrapper(wxpay.discountedValue), wxpay.promotionName);
        }

        if (pair1 != null && pair2 != null) {
            // The lower parsed value wins, and a tie keeps alipay. Alipay "8.5" against wxpay "9"
            // returns the alipay pair, while alipay "9.5" against wxpay "9" returns the wxpay
            // pair. An unparsable value counts as 10 here.
            if (Float.compare(pair1.first, pair2.first) > 0) {
                return pair2;
            }
            return pair1;
        } else if (pair1 != null) {
            return pair1;
        }
        // Reached when at most wxpay qualified, so this returns null when neither channel
        // qualified.
        return pair2;
    }

    /**
     * 获取bonus金额
     *
     * @return String
     */
    public String getBonus(PayChannel paymentChannel) {
        // An unmatched channel reads alipay's bonus through the fallback in
        // findIncentiveModelByPaymentWay.
        IncentiveModel incentiveModel = findIncentiveModelByPaymentWay(paymentChannel);
        return (incentiveModel != null && !TextUtils.isEmpty(incentiveModel.bonus)) ? incentiveModel.bonus : "";
    }

    /**
     * 获取bouns一次性奖励的月份
     */
    public String getBonusPeriodDesc(PayChannel paymentChannel) {
        IncentiveModel incentiveModel = findIncentiveModelByPaymentWay(paymentChannel);
        // Only BONUS-type models yield a period description, and a null model also returns ""
        // here.
        if (!isIncentiveTypeBonus(incentiveModel)) {
            return "";
        }
        String bonusPeriodAmount = incentiveModel != null ? incentiveModel.getBonusPeriodAmount() : "";
        return TextUtils.isEmpty(bonusPeriodAmount) ? "" : bonusPeriodAmount;
    }

    /**
     * 获取折扣后的总金额
     *
     * @return String
     */
    public String getDiscountedPrice(IncentiveModel incentiveModel) {
        // Unlike the channel-based getters, this takes the model directly, so there is no fallback
        // to alipay.
        return (incentiveModel != null && !TextUtils.isEmpty(incentiveModel.discountedPrice)) ? incentiveModel.discountedPrice : "";
    }

    /**
     * 获取折后的月均金额
     *
     * @return String
     */
    public String getDiscountedPriceAsMonthly(IncentiveModel incentiveModel) {
        return (incentiveModel != null && !TextUtils.isEmpty(incentiveModel.discountedPriceAsMonthly)) ? incentiveModel.discountedPriceAsMonthly : "";
    }

    /**
     * 获取折扣值
     */
    public String getDiscountedValue(PayChannel paymentChannel) {
        IncentiveModel incentiveModel = findIncentiveModelByPaymentWay(paymentChannel);
        // Resolves the channel first, then uses the same null and empty handling as the model
        // overload below.
        return getDiscountedValue(incentiveModel);
    }

    /**
     * 获取折扣值
     */
    public String getDiscountedValue(IncentiveModel incentiveModel) {
        return (incentiveModel != null && !TextUtils.isEmpty(incentiveModel.discountedValue)) ? incentiveModel.discountedValue : "";
    }

    /**
     * 获取优惠名称
     *
     * @return String
     */
    public String getPromotionName(PayChannel paymentChannel) {
        IncentiveModel incentiveModel = findIncentiveModelByPaymentWay(paymentChannel);
        return (incentiveModel != null && !TextUtils.isEmpty(incentiveModel.promotionName)) ? incentiveModel.promotionName : "";
    }

    /**
     * 获取微信支付的折后的月均金额
     *
     * @return String
     */
    public String getWxPayDiscountedPriceAsMonthly() {
        return (wxpay != null && !TextUtils.isEmpty(wxpay.discountedPriceAsMonthly)) ? wxpay.discountedPriceAsMonthly : "";
    }

    /**
     * 获取优惠名称
     *
     * @return String
     */
    public String getWxPayPromotionName() {
        return (wxpay != null && !TextUtils.isEmpty(wxpay.promotionName)) ? wxpay.promotionName : "";
    }

    /**
     * 判断当前系列活动是否是BONUS活动
     *
     * @return boolean
     */
    public boolean isIncentiveTypeBonus(IncentiveModel incentiveModel) {
        // A null model or a null incentiveType yields false.
        return incentiveModel != null && TextUtils.equals(incentiveModel.incentiveType, INCENTIVE_TYPE_BONUS);
    }

    /**
     * 判断当前系列活动是否是SAVINGS活动
     *
     * @return boolean
     */
    public boolean isIncentiveTypeSavings(IncentiveModel incentiveModel) {
        // The model is dereferenced without a null check, so callers must pass a non-null model. A
        // null incentiveType simply yields false.
        return TextUtils.equals(incentiveModel.incentiveType, INCENTIVE_TYPE_SAVINGS);
    }

    /**
     * 判断当前系列活动是否是TRIAL活动
     *
     * @return boolean
     */
    public boolean isIncentiveTypeTrial(IncentiveModel incentiveModel) {
        // Same precondition as the SAVINGS check: the model must be non-null.
        return TextUtils.equals(incentiveModel.incentiveType, INCENTIVE_TYPE_TRIAL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.alipay, flags);
        dest.writeParcelable(this.wxpay, flags);
        dest.writeParcelable(this.balancepay, flags);
    }

    public static final Creator<IncentiveListModel> CREATOR = new Creator<IncentiveListModel>() {
        @Override
        public IncentiveListModel createFromParcel(Parcel in) {
            return new IncentiveListModel(in);
        }

        @Override
        public IncentiveListModel[] newArray(int size) {
            return new IncentiveListModel[size];
        }
    };
}
