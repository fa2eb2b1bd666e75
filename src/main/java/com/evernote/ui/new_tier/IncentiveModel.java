/*
 * Describes one incentive offer for a single payment channel and passes it through a Parcel. The
 * offer covers its type, its period, its prices before and after the discount, its promotion terms
 * and an optional BundledProducts. Monetary values are kept as display strings, while
 * periodAmount, promotionPeriodAmount and promotionRealPriceAsMonthly are ints.
 * getBonusPeriodAmount builds the bonus period text that IncentiveListModel.getBonusPeriodDesc
 * returns.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.util.LocaleUtils;

@Keep
public class IncentiveModel implements Parcelable {

    public static final Creator<IncentiveModel> CREATOR = new Creator<IncentiveModel>() {
        @Override
        public IncentiveModel createFromParcel(Parcel in) {
            return new IncentiveModel(in);
        }

        @Override
        public IncentiveModel[] newArray(int size) {
            return new IncentiveModel[size];
        }
    };
    // 激励活动的类型(SAVINGS, BONUS, TRIAL)
    public String incentiveType;
    // 服务时长
    public int periodAmount;
    public String periodUnit;

    // bonus活动的奖励
    public String bonus;
    public String bonusOriginalPrice;

    // 折扣后的折扣差价
    public String discountedValue;

    // 活动名称
    public String promotionName;

    // 折后相对原价的省钱百分比
    public String percentSaved;

    // 折后替代价省了多少
    public String amountSaved;

    // 折扣之后一次性付款总额
    public String discountedPrice;
    // 折扣后折合每月付款金额
    public String discountedPriceAsMonthly;

    // 折扣之前一次性付款金额
    public String totalPrice;
    // （折后）优惠方案月份
    public int promotionPeriodAmount;
    public String promotionPeriodUnit;
    // （折后）优惠方案每月价格
    public String promotionPrice;
    // （折后）优惠方案合同期限
    public String promotionTerm;
    public int promotionRealPriceAsMonthly;
    // 续费时间
    public String renewalDate;
    // 额外赠送产品
    public BundledProducts bundledProducts;

    /**
     * Fields are read in a fixed order that differs from their declaration order. writeToParcel
     * must keep exactly this order and the same int and string types, or every later field is
     * misread.
     */
    protected IncentiveModel(Parcel in) {
        incentiveType = in.readString();
        renewalDate = in.readString();
        discountedValue = in.readString();
        percentSaved = in.readString();
        amountSaved = in.readString();
        discountedPrice = in.readString();
        discountedPriceAsMonthly = in.readString();
        totalPrice = in.readString();
        promotionName = in.readString();
        periodAmount = in.readInt();
        periodUnit = in.readString();
        bonus = in.readString();
        bonusOriginalPrice = in.readString();
        promotionPeriodAmount = in.readInt();
        promotionPeriodUnit = in.readString();
        promotionPrice = in.readString();
        promotionTerm = in.readString();
        promotionRealPriceAsMonthly = in.readInt();
        // The nested BundledProducts is rebuilt with its own class loader and comes back null if
        // null was written.
        bundledProducts = in.readParcelable(BundledProducts.class.getClassLoader());
    }

    public String getBonusPeriodAmount() {
        // A zero amount or an empty unit means there is no bonus period, so "" is returned. A
        // negative amount is not filtered out.
        if (periodAmount == 0 || TextUtils.isEmpty(periodUnit)) {
            return "";
        }
        // Joins the amount and the unit with a space, except in the mainland Chinese locale. For
        // example, periodAmount 3 and periodUnit "months" give "3 months", or "3months" when
        // LocaleUtils.isChineseMainland() is true.
        return periodAmount + (LocaleUtils.isChineseMainland() ? "" : " ") + periodUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(incentiveType);
        dest.writeString(renewalDate);
        dest.writeString(this.discountedValue);
        dest.writeString(this.percentSaved);
        dest.writeString(this.amountSaved);
        dest.writeString(this.discountedPrice);
        dest.writeString(this.discountedPriceAsMonthly);
        dest.writeString(this.totalPrice);
        dest.writeString(this.promotionName);
        dest.writeInt(this.periodAmount);
        dest.writeString(this.periodUnit);
        dest.writeString(this.bonus);
        dest.writeString(this.bonusOriginalPrice);
        dest.writeInt(this.promotionPeriodAmount);
        dest.writeString(this.promotionPeriodUnit);
        dest.writeString(this.promotionPrice);
        dest.writeString(this.promotionTerm);
        dest.writeInt(this.promotionRealPriceAsMonthly);
        // Written last, matching the constructor's final read.
        dest.writeParcelable(bundledProducts, flags);
    }
}
