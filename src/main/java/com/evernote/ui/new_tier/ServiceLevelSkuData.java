/*
 * Holds the pricing data for one service tier, split into a one-time group and a recurring group,
 * each of which may hold a month SKU and a year SKU. Most public methods take two flags, recurring
 * or one-time and year or month, to pick one of these four SKUs. They then read a field such as
 * SKU code, price, credit amount or incentive list, and where relevant narrow it by payment
 * channel. A missing link along the path yields null, an empty string or 0 depending on the
 * method. The object is parceled field by field, so the Parcel constructor must read in the exact
 * order writeToParcel writes.
 */
package com.evernote.ui.new_tier;

import util.ApiHelpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

import app.privilege.PayChannel;

@Keep
public class ServiceLevelSkuData implements Parcelable {
    /**
     * 服务等级
     */
    public int serviceLevel;

    /**
     * 是否默认选中
     */
    public boolean defaultSelected;

    /**
     * 是否可购买
     */
    public boolean selectable;

    /**
     * 活动名称
     */
    public String promotionName;

    /**
     * 用户首次不用联合赠送
     */
    public ServicePeriodListSkuData oneTime;

    /**
     * 用户首次用联合赠送
     */
    public ServicePeriodListSkuData recurring;

    /**
     * Reads in writeToParcel's order: int, two bytes as booleans, string, then the two nested
     * groups; swapping a pair would silently exchange selectable with defaultSelected or oneTime
     * with recurring.
     */
    protected ServiceLevelSkuData(Parcel in) {
        serviceLevel = in.readInt();
        selectable = in.readByte() != 0;
        defaultSelected = in.readByte() != 0;
        promotionName = in.readString();
        oneTime = in.readParcelable(ServicePeriodListSkuData.class.getClassLoader());
        recurring = in.readParcelable(ServicePeriodListSkuData.class.getClassLoader());
    }

    public static final Creator<ServiceLevelSkuData> CREATOR = new Creator<ServiceLevelSkuData>() {
        @Override
        public ServiceLevelSkuData createFromParcel(Parcel in) {
            return new ServiceLevelSkuData(in);
        }

        @Override
        public ServiceLevelSkuData[] newArray(int size) {
            return new ServiceLevelSkuData[size];
        }
    };

    /**
     * Normalises a SKU's code so that a null SKU and a null or empty code both give "", which lets
     * getSkuCode always return a non-null string.
     */
    public String checkSkuCode(ServicePeriodSkuData data) {
        if (data == null) {
            return "";
        }
        String skuCode = data.skuCode;
        if (!TextUtils.isEmpty(skuCode)) {
            return skuCode;
        }
        return "";
    }

    /**
     * 获取点数金额
     *
     * @param mYearAvailable         是否选中年订阅
     * @param mRecurringAvailable    是否联合赠送
     * @param mSelectedPaymentMethod 选中支付平台
     */
    public String getCreditAmount(boolean mYearAvailable, boolean mRecurringAvailable,
                                  PayChannel mSelectedPaymentMethod) {
        // The recurring flag picks the group first; the year flag only matters inside that group.
        ServicePeriodListSkuData servicePeriodListSkuData = mRecurringAvailable ? recurring : oneTime;
        if (servicePeriodListSkuData != null) {
            CreditAmount creditAmount = null;
            // Falls back to the month SKU when the year is requested but absent, e.g. year=true
            // with a null yearSku returns the month SKU's credit for the channel.
            if (mYearAvailable && servicePeriodListSkuData.yearSku != null) {
                creditAmount = servicePeriodListSkuData.yearSku.creditAmount;
            } else if (servicePeriodListSkuData.monthSku != null) {
                creditAmount = servicePeriodListSkuData.monthSku.creditAmount;
            }

            if (creditAmount != null) {
                // Only ALI_PAY and WX_PAY have credit fields, so any other channel, like a missing
                // credit or group, ends at "".
                if (mSelectedPaymentMethod == PayChannel.ALI_PAY) {
                    return creditAmount.alipay;
                } else if (mSelectedPaymentMethod == PayChannel.WX_PAY) {
                    return creditAmount.wxpay;
                }
            }
        }
        return "";
    }

    /**
     * 用户首次不用联合赠送 月订阅 折后价
     */
    public String getOneTimeMonthSkuPrice() {
        // These discounted-price getters return null, not "", when the group or SKU is missing, so
        // callers must handle null.
        if (oneTime != null && oneTime.monthSku != null) {
            return oneTime.monthSku.price;
        }
        return null;
    }

    /**
     * 用户首次不用联合赠送 年订阅 折后价
     */
    public String getOneTimeYearSkuPrice() {
        if (oneTime != null && oneTime.yearSku != null) {
            return oneTime.yearSku.price;
        }
        return null;
    }

    /**
     * 用户首次用联合赠送 月订阅 折后价
     */
    public String getRecurringMonthSkuPrice() {
        if (recurring != null && recurring.monthSku != null) {
            return recurring.monthSku.price;
        }
        return null;
    }

    /**
     * 用户首次用联合赠送 年订阅 折后价
     */
    public String getRecurringYearSkuPrice() {
        if (recurring != null && recurring.yearSku != null) {
            return recurring.yearSku.price;
        }
        return null;
    }

    /**
     * 用户首次不用联合赠送 月订阅 原价
     */
    public SkuRealPrice getOneTimeMonthSkuRealPrice() {
        // The result is null when the group, the SKU or its realPrice is missing; the inner check
        // only returns early with the same value.
        if (oneTime != null && oneTime.monthSku != null) {
            SkuRealPrice realPrice = oneTime.monthSku.realPrice;
            if (realPrice != null) {
                return realPrice;
            }
        }
        return null;
    }

    /**
     * 用户首次不用联合赠送 年订阅 原价
     */
    public SkuRealPrice getOneTimeYearSkuRealPrice() {
        if (oneTime != null && oneTime.yearSku != null) {
            SkuRealPrice realPrice = oneTime.yearSku.realPrice;
            if (realPrice != null) {
                return realPrice;
            }
        }
        return null;
    }

    /**
     * 用户首次用联合赠送 月订阅 原价
     */
    public SkuRealPrice getRecurringMonthSkuRealPrice() {
        if (recurring != null && recurring.monthSku != null) {
            SkuRealPrice realPrice = recurring.monthSku.realPrice;
            if (realPrice != null) {
                return realPrice;
            }
        }
        return null;
    }

    /**
     * 用户首次用联合赠送 年订阅 原价
     */
    public SkuRealPrice getRecurringYearSkuRealPrice() {
        if (recurring != null && recurring.yearSku != null) {
            SkuRealPrice realPrice = recurring.yearSku.realPrice;
            if (realPrice != null) {
                return realPrice;
            }
        }
        return null;
    }

    /**
     * 用户首次不用联合赠送 年订阅 折后价 折到月度
     */
    public String getOneTimeYearSkuPriceAsMonthly() {
        // Returns the year SKU's price already spread per month, or null when the one-time group
        // or its year SKU is missing.
        if (oneTime != null && oneTime.yearSku != null) {
            return oneTime.yearSku.priceAsMonthlyAmount;
        }
        return null;
    }

    /**
     * 用户首次用联合赠送 年订阅 折后价 折到月度
     */
    public String getRecurringYearSkuPriceAsMonthly() {
        if (recurring != null && recurring.yearSku != null) {
            return recurring.yearSku.priceAsMonthlyAmount;
        }
        return null;
    }

    /**
     * 获取用户首次不用联合赠送 月订阅 享受折扣数值
     */
    public String getOneTimeMonthSkuIncentivePrice(PayChannel selectedPlatform) {
        // Null when the one-time month SKU has no incentive list; otherwise the list looks up the
        // incentive for the channel and derives a monthly discounted price from it.
        IncentiveListModel incentiveData = getOneTimeMonthSkuIncentiveData();
        if (incentiveData != null) {
            // The incentive found for the channel is passed on as is, even if the lookup found
            // none.
            return incentiveData.getDiscountedPriceAsMonthly(incentiveData.findIncentiveModelByPaymentWay(selectedPlatform));
        }
        return "";
    }

    /**
     * 获取用户首次不用联合赠送 年订阅 享受折扣数值
     */
    public String getOneTimeYearSkuIncentivePriceAsMonthly(PayChannel selectedPlatform) {
        // Same lookup as the month variant but on the one-time year SKU's incentives; "" when that
        // list is missing.
        IncentiveListModel incentiveData = getOneTimeYearSkuIncentiveData();
        if (incentiveData != null) {
            return incentiveData.getDiscountedPriceAsMonthly(incentiveData.findIncentiveModelByPaymentWay(selectedPlatform));
        }
        return "";
    }

    /**
     * 获取用户首次用联合赠送 月订阅 享受折扣数值
     */
    public String getRecurringMonthSkuIncentivePrice(PayChannel selectedPlatform) {
        // Same lookup on the recurring month SKU's incentives.
        IncentiveListModel incentiveData = getRecurringMonthSkuIncentiveData();
        if (incentiveData != null) {
            return incentiveData.getDiscountedPriceAsMonthly(incentiveData.findIncentiveModelByPaymentWay(selectedPlatform));
        }
        return "";
    }

    /**
     * 获取用户首次用联合赠送 年订阅 享受折扣数值
     */
    public String getRecurringYearSkuIncentivePriceAsMonthly(PayChannel selectedPlatform) {
        // Same lookup on the recurring year SKU's incentives.
        IncentiveListModel incentiveData = getRecurringYearSkuIncentiveData();
        if (incentiveData != null) {
            return incentiveData.getDiscountedPriceAsMonthly(incentiveData.findIncentiveModelByPaymentWay(selectedPlatform));
        }
        return "";
    }

    /**
     * 用户首次不用联合赠送 月订阅 是否可用
     */
    public boolean isOneTimeMonthSkuEnable() {
        // Requires the group, the SKU and that SKU's own selectable flag; this is separate from
        // the tier-level selectable field.
        return oneTime != null && oneTime.monthSku != null && oneTime.monthSku.selectable;
    }

    /**
     * 用户首次不用联合赠送 年订阅 是否可用
     */
    public boolean isOneTimeYearSkuEnable() {
        return oneTime != null && oneTime.yearSku != null && oneTime.yearSku.selectable;
    }

    /**
     * 用户首次用联合赠送 月订阅 是否可用
     */
    public boolean isRecurringMonthSkuEnable() {
        return recurring != null && recurring.monthSku != null && recurring.monthSku.selectable;
    }

    /**
     * 月订阅是否联合赠送
     */
    public boolean isRecurringMonth() {
        // Reads the SKU's isRecurring flag rather than its selectable flag, and only within the
        // recurring group.
        return recurring != null && recurring.monthSku != null && recurring.monthSku.isRecurring;
    }

    /**
     * 用户首次用联合赠送 年订阅 是否可用
     */
    public boolean isRecurringYearSkuEnable() {
        return recurring != null && recurring.yearSku != null && recurring.yearSku.selectable;
    }

    /**
     * 年订阅是否联合赠送
     */
    public boolean isRecurringYear() {
        return recurring != null && recurring.yearSku != null && recurring.yearSku.isRecurring;
    }

    /**
     * 根据支付渠道，是否联合赠送，订阅期限返回是否优惠
     */
    public boolean isRecurringServicePeriodSkuDiscount(boolean mRecurringAvailable,
                                                       boolean isYearSku, PayChannel mSelectedPaymentMethod) {
        // A discount exists only when the channel's incentive has a non-empty amountSaved; any
        // missing SKU, list or incentive gives false.
        ServicePeriodSkuData servicePeriodSkuData = getServicePeriodSku(mRecurringAvailable, isYearSku);
        if (servicePeriodSkuData != null) {
            IncentiveListModel incentiveListModel = servicePeriodSkuData.incentive;
            if (incentiveListModel != null) {
                IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(mSelectedPaymentMethod);
                if (incentiveModel != null) {
                    return !TextUtils.isEmpty(incentiveModel.amountSaved);
                }
            }
        }
        return false;
    }

    /**
     * 根据是否联合赠送和订阅期限获取订阅数据
     *
     * @param mRecurringAvailable 联合赠送
     * @param mYearAvailable      是否选中年订阅
     */
    public ServicePeriodSkuData getServicePeriodSku(boolean mRecurringAvailable, boolean mYearAvailable) {
        // Null when the chosen group is absent or lacks the requested SKU; unlike getCreditAmount
        // there is no fallback from year to month.
        ServicePeriodSkuData servicePeriodSkuData = null;
        if (mRecurringAvailable) {
            if (recurring != null) {
                servicePeriodSkuData = mYearAvailable ? recurring.yearSku : recurring.monthSku;
            }
        } else {
            if (oneTime != null) {
                servicePeriodSkuData = mYearAvailable ? oneTime.yearSku : oneTime.monthSku;
            }
        }
        return servicePeriodSkuData;
    }

    /**
     * 获取 商品SkuCode
     *
     * @param mRecurringAvailable 是否联合赠送
     * @param mYearAvailable      是否选中年订阅
     */
    public String getSkuCode(boolean mRecurringAvailable, boolean mYearAvailable) {
        // Same four-way choice as getServicePeriodSku, but routed through checkSkuCode so that
        // every path returns a string.
        if (!mRecurringAvailable) {
            if (oneTime == null) {
                return "";
            }
            if (mYearAvailable) {
                return checkSkuCode(oneTime.yearSku);
            } else {
                return checkSkuCode(oneTime.monthSku);
            }
        } else {
            if (recurring == null) {
                return "";
            }
            if (mYearAvailable) {
                return checkSkuCode(recurring.yearSku);
            } else {
                return checkSkuCode(recurring.monthSku);
            }
        }
    }

    /**
     * 获取优惠信息
     */
    public IncentiveListModel getIncentiveData(boolean mRecurringAvailable, boolean mYearAvailable) {
        // Each of the four getters returns null if the group, SKU or incentive list is missing.
        return mRecurringAvailable
                ? (mYearAvailable ? getRecurringYearSkuIncentiveData() : getRecurringMonthSkuIncentiveData())
                : (mYearAvailable ? getOneTimeYearSkuIncentiveData() : getOneTimeMonthSkuIncentiveData());
    }

    /**
     * Returns the original price for the channel from the chosen SKU's SkuRealPrice, or 0 when
     * that SKU or its realPrice is missing.
     */
    public int getSkuRealPrice(boolean mRecurringAvailable, boolean mYearAvailable,
                               PayChannel payChannel) {
        SkuRealPrice skuRealPrice = null;
        if (mRecurringAvailable) {
            //recurring
            if (mYearAvailable) {
                skuRealPrice = getRecurringYearSkuRealPrice();
            } else {
                skuRealPrice = getRecurringMonthSkuRealPrice();
            }
        } else {
            //one time
            if (mYearAvailable) {
                skuRealPrice = getOneTimeYearSkuRealPrice();
            } else {
                skuRealPrice = getOneTimeMonthSkuRealPrice();
            }
        }
        return skuRealPrice == null ? 0 : skuRealPrice
                .getPriceByPaymentWay(payChannel);
    }

    /**
     * 获取单次折扣可用点数
     */
    public String getOneTimeCreditAmount(boolean mSelectedPaymentMethod, PayChannel platform) {
        // Despite its name, the boolean chooses the period: true reads the year SKU's credit and
        // false the month SKU's. The result is "" unless oneTime and oneTime.yearSku are present,
        // whichever period is chosen, and also for channels other than Alipay and WeChat Pay.
        if (oneTime != null && oneTime.yearSku != null) {
            CreditAmount creditAmount = mSelectedPaymentMethod ? oneTime.yearSku.creditAmount
                    : oneTime.monthSku.creditAmount;
            if (platform == PayChannel.ALI_PAY) {
                return creditAmount.alipay;
            } else if (platform == PayChannel.WX_PAY) {
                return creditAmount.wxpay;
            }
        }
        return "";
    }

    /**
     * 点数折扣
     */
    public String creditDiscountValue(boolean isYearSku, boolean isRecurring,
                                      PayChannel mSelectedPaymentMethod) {
        // Uses creditAmount, so the year-to-month fallback applies; channels other than Alipay and
        // WeChat Pay leave the result at "".
        CreditAmount creditAmount = creditAmount(isYearSku, isRecurring);
        String discountValue = "";

        if (mSelectedPaymentMethod == PayChannel.ALI_PAY) {
            discountValue = creditAmount.alipayDiscountedValue;
        } else if (mSelectedPaymentMethod == PayChannel.WX_PAY) {
            discountValue = creditAmount.wxpayDiscountedValue;
        }

        return discountValue;
    }

    /**
     * 获取点数折扣信息
     *
     * @return creditAmount
     */
    public CreditAmount creditAmount(boolean isYearSku, boolean isRecurring) {
        // Returns null without a group; otherwise it returns the year credit if the year is
        // requested and present, else the month credit, else null.
        ServicePeriodListSkuData servicePeriodListSkuData = isRecurring ? recurring : oneTime;
        if (servicePeriodListSkuData == null) {
            return null;
        }

        CreditAmount creditAmount = null;
        if (isYearSku && servicePeriodListSkuData.yearSku != null) {
            creditAmount = servicePeriodListSkuData.yearSku.creditAmount;
        } else if (servicePeriodListSkuData.monthSku != null) {
            creditAmount = servicePeriodListSkuData.monthSku.creditAmount;
        }
        return creditAmount;
    }

    /**
     * 获取bundle产品，如果存在
     *
     * @return null if result is invalid
     */
    public BundledProducts getBundledProducts(boolean isRecurring, PayChannel platform, boolean isYearSku) {
        // Returns null at either missing link: no incentive list for the chosen SKU, or no
        // incentive for the channel.
        IncentiveListModel incentiveData = getIncentiveData(isRecurring, isYearSku);
        if (incentiveData == null) {
            return null;
        }

        IncentiveModel incentiveModel = incentiveData.findIncentiveModelByPaymentWay(platform);
        if (incentiveModel == null) {
            return null;
        }

        return incentiveModel.bundledProducts;
    }

    /**
     * 获取订阅月数，如果赠送
     */
    public String geSkuPeriodCount(boolean isRecurring, PayChannel platform, boolean isYearSku) {
        // The bonus is returned only when the list model classes the channel's incentive as a
        // bonus; the bonus itself is fetched again by platform.
        IncentiveListModel incentiveData = getIncentiveData(isRecurring, isYearSku);
        if (incentiveData == null) {
            return "";
        }

        IncentiveModel incentiveModel = incentiveData.findIncentiveModelByPaymentWay(platform);
        if (incentiveData.isIncentiveTypeBonus(incentiveModel)) {
            return incentiveData.getBonus(platform);
        }

        return "";
    }

    /**
     * 获取最适合的续订时间，优先使用激励数据中的
     */
    public String getProperRenewalDate(ServicePeriodSkuData monthSku, PayChannel platform) {
        // A non-empty renewalDate on the channel's incentive takes precedence over the SKU's own
        // renewalDate.
        if (monthSku != null && monthSku.incentive != null) {
            IncentiveModel incentiveModel = monthSku.incentive.findIncentiveModelByPaymentWay(platform);
            if (incentiveModel != null && !TextUtils.isEmpty(incentiveModel.renewalDate)) {
                return incentiveModel.renewalDate;
            }
        }

        return monthSku.renewalDate;
    }

    /**
     * 获取最优的优惠信息，返回优惠名称
     */
    public String getBestDiscountValueName() {
        // Keeps the pair with the lowest value: starting at 10.0f with an empty name, each
        // incentive list that is present offers its best pair and replaces the current one only if
        // strictly smaller. For example, year 8.5 then month 7.0 gives month's name; ties keep the
        // earlier entry. The result is "" when nothing is below 10.0.
        Pair<Float, String> floatStringPair = new Pair<>(10.0f, ""); //初始比较值
        if (oneTime != null && oneTime.yearSku != null && oneTime.yearSku.incentive != null) {
            floatStringPair = challengeBestDiscount(floatStringPair, oneTime.yearSku.incentive);
        }
        if (oneTime != null && oneTime.monthSku != null && oneTime.monthSku.incentive != null) {
            floatStringPair = challengeBestDiscount(floatStringPair, oneTime.monthSku.incentive);
        }
        if (recurring != null && recurring.yearSku != null && recurring.yearSku.incentive != null) {
            floatStringPair = challengeBestDiscount(floatStringPair, recurring.yearSku.incentive);
        }
        if (recurring != null && recurring.monthSku != null && recurring.monthSku.incentive != null) {
            floatStringPair = challengeBestDiscount(floatStringPair, recurring.monthSku.incentive);
        }

        return floatStringPair.second;
    }

    private Pair<Float, String> challengeBestDiscount(@NonNull Pair<Float, String> floatStringPair,
                                                      @NonNull IncentiveListModel incentiveListModel) {
        Pair<Float, String> stringFloatPair = incentiveListModel.getBestDiscountPair();
        if (stringFloatPair != null) {
            // Float.compare(current, candidate) > 0 means the candidate is smaller, so it wins.
            return Float.compare(floatStringPair.first, stringFloatPair.first) > 0
                    ? stringFloatPair : floatStringPair;
        }

        return floatStringPair;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeInt(serviceLevel);
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeByte((byte) (defaultSelected ? 1 : 0));
        dest.writeString(promotionName);
        dest.writeParcelable(oneTime, flags);
        dest.writeParcelable(recurring, flags);
    }

    /**
     * Appends "+", the price and the name for each bundled product whose code is in productCodes,
     * in the bundle's order; e.g. codes [A] with A priced "9" and named "Docs" give "+9Docs". The
     * result is "" without bundled products.
     */
    public String getSelectedBundleProductsDesc(boolean isRecurring, PayChannel platform,
                                                boolean isYearSku, List<String> productCodes) {
        BundledProducts bundledProducts = getBundledProducts(isRecurring, platform, isYearSku);
        if (bundledProducts == null || bundledProducts.products == null || bundledProducts.products.isEmpty()) {
            return "";
        }

        List<Product> products = bundledProducts.products;
        StringBuilder sb = new StringBuilder();
        for (Product product : products) {
            if (productCodes.contains(product.productCode)) {
                sb.append('+').append(product.priceDisplay).append(product.productName);
            }
        }

        return sb.toString();
    }

    public String getSelectedBundleProductsPriceDesc(boolean isRecurring, PayChannel platform,
                                                     boolean isYearSku, List<String> productCodes) {
        BundledProducts bundledProducts = getBundledProducts(isRecurring, platform, isYearSku);
        // With more than one code, a bundle matches only if it has the same number of codes and
        // each of its codes is in productCodes; the first match's price is returned, and no match
        // gives "".
        if (productCodes.size() > 1) {
            if (bundledProducts == null || bundledProducts.productBundles == null || bundledProducts.productBundles.isEmpty()) {
                return "";
            }

            List<ProductBundle> productBundles = bundledProducts.productBundles;
            for (ProductBundle productBundle : productBundles) {
                if (productCodes.size() != productBundle.productCodes.length) {
                    continue;
                }

                boolean ok = true;
                for (String productCode : productBundle.productCodes) {
                    if (!productCodes.contains(productCode)) {
                        ok = false;
                        break;
                    }
                }

                if (ok) {
                    return ApiHelpers.newBuilderWith(" + ").append(productBundle.priceDisplay).toString();
                }
            }
        } else {
            // With zero or one code, appends " + price" for each listed product whose code is
            // selected; e.g. [A] with A priced "9" gives " + 9".
            if (bundledProducts == null || bundledProducts.products == null || bundledProducts.products.isEmpty()) {
                return "";
            }

            List<Product> products = bundledProducts.products;
            StringBuilder sb = new StringBuilder();
            for (Product product : products) {
                if (productCodes.contains(product.productCode)) {
                    sb.append(" + ").append(product.priceDisplay);
                }
            }

            return sb.toString();
        }

        return "";
    }

    /**
     * 用户首次不用联合赠送 月订阅 优惠信息
     */
    public IncentiveListModel getOneTimeMonthSkuIncentiveData() {
        // The four incentive getters return null on any missing link and feed getIncentiveData and
        // the incentive price methods.
        if (oneTime != null && oneTime.monthSku != null && oneTime.monthSku.incentive != null) {
            return oneTime.monthSku.incentive;
        }
        return null;
    }

    /**
     * 用户首次不用联合赠送 年订阅 优惠信息
     */
    public IncentiveListModel getOneTimeYearSkuIncentiveData() {
        if (oneTime != null && oneTime.yearSku != null && oneTime.yearSku.incentive != null) {
            return oneTime.yearSku.incentive;
        }
        return null;
    }

    /**
     * 用户首次用联合赠送 月订阅 优惠信息
     */
    public IncentiveListModel getRecurringMonthSkuIncentiveData() {
        if (recurring != null && recurring.monthSku != null && recurring.monthSku.incentive != null) {
            return recurring.monthSku.incentive;
        }
        return null;
    }

    /**
     * 用户首次用联合赠送 年订阅 优惠信息
     */
    public IncentiveListModel getRecurringYearSkuIncentiveData() {
        if (recurring != null && recurring.yearSku != null && recurring.yearSku.incentive != null) {
            return recurring.yearSku.incentive;
        }
        return null;
    }
}
