/*
 * Turns the server's payment JSON into the prices, discount texts, renewal dates and descriptions
 * that a PaymentFragment shows for a chosen service level. The constructor reads the tier and SKU
 * blocks, decides which payment ways are allowed and which incentive is active, then calls
 * loadPrices. Plan index 0 selects the yearly SKUs, stored in the plus fields, and any other index
 * selects the monthly SKUs, stored in the premium fields; recurringActive picks recurring or
 * one-off SKUs. The order loadPrices, loadDiscounts, updateDescription matters, since each reads
 * fields the one before writes. The last two call back into the fragment to refresh its discounts
 * and pay button.
 */
package com.evernote.payment

import android.text.TextUtils
import app.auth.ServiceLevel
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.util.ChinaNetworkUtil
import com.obnevio.evertask.R
import services.ServiceLocator
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import logging.Logger2
import org.json.JSONObject

open class PaymentPlanInfo(private val paymentFragment: PaymentFragment, private val plan: ServiceLevel?, paymentData: JSONObject) {

    /**
     * Used to log price-format failures and date-parse failures.
     */
    internal val logger = Logger2(PaymentPlanInfo::class.java.simpleName, null)

    /**
     * Discount lines for the yearly and monthly SKUs, written by loadDiscounts; null when the
     * active incentive gives no saving for that SKU.
     */
    var yearlyDiscountText: String? = null
    var monthlyDiscountText: String? = null
    /**
     * Set only in the recurring branch of loadDiscounts, and read by updateDescription to choose
     * between the discount and no-discount texts.
     */
    private var yearDiscounted: Boolean = false
    private var monthDiscounted: Boolean = false
    private val paymentData: JSONObject
    /**
     * Prices as the server sends them, with the currency sign first. premiumPrice may be replaced
     * by the incentive's discounted price, while premiumPriceText keeps the price that loadPrices
     * read.
     */
    var plusPrice: String? = null
    var premiumPrice: String? = null
    var premiumPriceText: String? = null
    private val stringFormatter: PluralFormatter
    /**
     * SKU ids from the tier block; they key both skuData and the incentive objects.
     */
    private var yearSku: String? = null
    private var monthSku: String? = null
    private var recurringYearSku: String? = null
    private var recurringMonthSku: String? = null
    /**
     * Incentive whose per-SKU entries give totals and savings; chosen in init and switched by
     * useIncentive or useWechatIncentive.
     */
    private var activeIncentive: JSONObject? = null
    private var incentiveData: JSONObject? = null
    private var wechatIncentiveData: JSONObject? = null
    /**
     * Per-SKU objects looked up by the ids above; init throws if either recurring one is missing.
     */
    private var yearSkuData: JSONObject?
    private var monthSkuData: JSONObject?
    private var recurringYearSkuData: JSONObject?
    private var recurringMonthSkuData: JSONObject?
    private var recurringType: String? = null
    /**
     * Payment type of the current subscription; read only by the switch in init.
     */
    private var currentPaymentType: String? = null
    /**
     * Per-locale texts keyed "cn" and "en". Each loadPrices refreshes them, so a SKU without a
     * message clears the old one.
     */
    private var plusUnsupportedMsg: JSONObject? = null
    private var premiumUnsupportedMsg: JSONObject? = null

    /**
     * get price sign, default for Chinese RMB
     */
    private var priceSign = "¥"

    /**
     * Amount left to pay after credit or incentive, as loadPrices works it out.
     */
    @get:JvmName("getPlusPayPrice")
    var plusPayPrice: String? = null

    @get:JvmName("getPremiumPayPrice")
    var premiumPayPrice: String? = null
    var description: String? = null

    /**
     * Formatted renewal dates, filled only while recurring prices are loaded.
     */
    var plusRenewalDate = ""

    var premiumRenewalDate = ""

    /**
     * get plus service level amount to get premium service level credit
     */
    var plusCreditAmount: String? = null
    /**
     * Credit for the premium field's SKU, with the currency sign first; isAmountZero and the
     * descriptions read it.
     */
    var premiumCreditAmount: String? = null

    /**
     * recurring is active
     */
    private var recurringActive = true

    /**
     * True only after useWechatIncentive. It switches getPaymentWay's text and lets loadPrices use
     * wxRealPrice.
     */
    private var isWechatIncentive: Boolean = false

    /**
     * Both payment flags start true. init clears them only when the tier data disables Alipay
     * recurring for certain current payment types.
     */
    @get:JvmName("isIapSupported")
    var isIapSupported: Boolean
        private set

    var isDefaultPaymentSupported: Boolean
        private set

    /**
     * WeChat recurring is enabled
     */
    private var wxRecurringEnabled: Boolean = false

    /**
     * WeChat year supported
     */
    private var wxYearlySupported: Boolean

    /**
     * WeChat month supported
     */
    private var wxMonthlySupported: Boolean

    /**
     * String resource for the unsupported notice; stays 0 unless init sets one.
     */
    private var unsupportedStringId: Int = 0
    /**
     * 0 selects the yearly SKUs held in the plus fields; any other value selects the monthly ones.
     */
    private var planIndex = 0

    /**
     * Taken from the recurring SKU's wxSupported flag, which counts as true when absent.
     */
    fun isWxYearlySupported() = wxYearlySupported

    fun isWxMonthlySupported() = wxMonthlySupported

    /**
     * Tier data's incentivePriority, or 0 when absent.
     */
    @get:JvmName("getIncentivePriority")
    var incentivePriority: Int = 0

    var isAlipayRecurring = false

    /**
     * Empty unless the amount isn't zero, there is no credit to pay and the fragment's recurring
     * box is checked. In that case it gives the selected SKU's message in its "cn" or "en" form by
     * locale, or empty when there is none.
     */
    val unsupportedMessage: String
        get() {
            if (!isAmountZero() && !hasCreditToPay() && paymentFragment.isRecurringChecked()) {
                if (isPlusSelected()) {
                    val local = if (ChinaNetworkUtil.isChineseLocale(paymentFragment.resources.configuration.locale)) "cn" else "en"
                    return plusUnsupportedMsg?.optString(local) ?: ""
                } else {
                    val local = if (ChinaNetworkUtil.isChineseLocale(paymentFragment.resources.configuration.locale)) "cn" else "en"
                    return premiumUnsupportedMsg?.optString(local) ?: ""
                }
            }
            return ""
        }

    var monthlyPriceText: String? = null

    /**
     * Whole days left on premium, rounded up by adding one. For example, an expiry 3 days and 1
     * hour ahead gives 3 + 1 = 4, and an expiry of 0 gives "0".
     */
    private val remainingDays: String
        get() {
            val account = paymentFragment.account
            val expireDate = account.info().getPremiumExpiration()
            return if (expireDate == 0L) {
                "0"
            } else {
                ((expireDate - System.currentTimeMillis()) / 86400000L + 1L).toString()
            }
        }

    /**
     * The yearly SKU id for index 0 and the monthly id otherwise; recurringActive picks the
     * recurring id.
     */
    val skuKey: String?
        get() = if (isPlusSelected()) {
            if (recurringActive) recurringYearSku else yearSku
        } else {
            if (recurringActive) recurringMonthSku else monthSku
        }

    /*
    * set whether recurring payment is active
    * */
    fun setYearly(yearly: Boolean) {
        // Stored prices keep the old mode until loadPrices runs again.
        recurringActive = yearly
    }

    fun setPlanIndex(planIndex: Int) {
        this.planIndex = planIndex
    }

    /**
     * Order matters: the WeChat flags and planIndex must be set before isWechatSupported is read
     * below. loadPrices comes last because it reads activeIncentive and sets priceSign.
     */
    init {
        recurringActive = true
        isIapSupported = true
        isDefaultPaymentSupported = true
        wxRecurringEnabled = true
        wxYearlySupported = true
        wxMonthlySupported = true
        planIndex = 0
        plusRenewalDate = ""
        premiumRenewalDate = ""

        stringFormatter = ServiceLocator.instance.getComponent(Evernote.getAppContext(), PluralFormatterProvider::class.java).getFormatter()

        this.paymentData = paymentData
        // tierData and skuData are required; a missing one throws here.
        val tierData = paymentData.optJSONObject("tierData")!!
        val skuData = paymentData.optJSONObject("skuData")!!
        this.incentiveData = paymentData.optJSONObject("incentiveData")
        this.wechatIncentiveData = paymentData.optJSONObject("wechatIncentiveData")

        // Any level other than PLUS, null included, reads the premium tier.
        val currentTierData = if (plan == ServiceLevel.PLUS) tierData.optJSONObject("plus") else tierData.optJSONObject("premium")

        yearSku = currentTierData!!.optString("yearSku")
        monthSku = currentTierData.optString("monthSku")

        recurringYearSku = currentTierData.optString("recurringYearSku")
        recurringMonthSku = currentTierData.optString("recurringMonthSku")

        yearSkuData = skuData.optJSONObject(yearSku)
        monthSkuData = skuData.optJSONObject(monthSku)

        recurringYearSkuData = skuData.optJSONObject(recurringYearSku)
        recurringMonthSkuData = skuData.optJSONObject(recurringMonthSku)

        wxYearlySupported = recurringYearSkuData!!.optBoolean("wxSupported", true)
        wxMonthlySupported = recurringMonthSkuData!!.optBoolean("wxSupported", true)

        incentivePriority = tierData.optInt("incentivePriority")
        isAlipayRecurring = tierData.optBoolean("isAlipayRecurring")
        // WeChat recurring stays on unless the tier sets wxRecurringDisabled.
        wxRecurringEnabled = !tierData.optBoolean("wxRecurringDisabled")
        recurringType = tierData.optString("recurringType")
        currentPaymentType = tierData.optString("currentPaymentType")

        isIapSupported = true
        isDefaultPaymentSupported = true

        // Only when Alipay recurring is disabled does the current payment type turn off payment
        // ways. Unlisted types, and a null type, keep both ways enabled.
        if (tierData.has("isAlipayRecurringDisabled") && tierData.optBoolean("isAlipayRecurringDisabled")) {

            when (currentPaymentType) {
                "ITUNES" -> {
                    unsupportedStringId = R.string.yx_payment_unsupport_itruns
                    isDefaultPaymentSupported = false
                    isIapSupported = false
                }
                "ALIPAY_P", "WXPAY", "ALIPAY" -> {
                    // These types lose only the default way; in-app purchase stays on and no
                    // notice id is set.
                    isDefaultPaymentSupported = false
                }
                "OTHERS", "WXPAY_R", "ALIPAY_D", "ALIPAY_R" -> {
                    unsupportedStringId = R.string.yx_payment_unsupport
                    isDefaultPaymentSupported = false
                    isIapSupported = false
                }
            }
        }

        // If default payment and WeChat are both available, an "AL" recurring type with
        // incentiveData takes that incentive. Otherwise the WeChat incentive is used if present,
        // and with neither, activeIncentive stays null. In every other case incentiveData is used,
        // even if null. isWechatIncentive stays false here in all cases.
        if (isDefaultPaymentSupported && isWechatSupported) {
            val incentiveData = this.incentiveData
            val targetIncentiveData: JSONObject?
            targetIncentiveData = if (TextUtils.equals(recurringType, "AL") && incentiveData != null) {
                incentiveData
            } else if (wechatIncentiveData != null) {
                wechatIncentiveData
            } else {
                null
            }
            if (targetIncentiveData != null) {
                activeIncentive = targetIncentiveData
            }
        } else {
            activeIncentive = this.incentiveData
        }

        loadPrices()
    }

    /*
     * return formatted discount, e.g. for 20 percent saved, return "20%", or "8.0" if the locale is Chinese
     */
    private fun formatDiscount(percentage: Int): String {
        // In a Chinese locale the saving is shown as the share paid, in tenths: 25 gives (100 -
        // 25) / 10 = 7.5.
        return if (ChinaNetworkUtil.isChineseLocale(paymentFragment.resources.configuration.locale)) {
            StringBuilder("").append(((100 - percentage) / 10f)).toString()
        } else {
            "$percentage%"
        }
    }

    /**
     * Both prices must start with the current priceSign, and the rest is parsed as a float, so
     * "¥68.0" minus "¥20.0" gives "¥48.0". A mismatched sign logs and yields empty, and an empty
     * subtrahend returns the minuend.
     */
    private fun subtractPrice(minuend: String, subtrahend: String): String {
        if (TextUtils.isEmpty(subtrahend)) {
            return minuend
        }
        return if (minuend.startsWith(priceSign) && subtrahend.startsWith(priceSign)) {
            val minuendFloat = minuend.substring(1).toFloat()
            val subtrahendFload = subtrahend.substring(1).toFloat()
            "$priceSign${minuendFloat - subtrahendFload}"
        } else {
            logger.log("price has no RMB prefix", null)
            ""
        }
    }

    fun getPaymentWay(): String {
        return paymentFragment.resources
                .getString(if (isWechatIncentive) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)
    }

    fun getUnsupportedStringId() = unsupportedStringId

    /** The service level the order is for. */
    fun getPlan(): ServiceLevel? = plan

    /** The chosen plan's index (0: the first plan, plus / yearly; 1: the second). */
    fun getPlanIndex(): Int = planIndex

    fun isPlusSelected(): Boolean {
        return planIndex == 0
    }

    /*
    load the prices for the current mode, recurring or not
     */
    fun loadPrices() {
        // Yearly data feeds the plus fields and monthly data the premium fields, from the
        // recurring or one-off set. Nothing loads if either is missing.
        val plusSkuData = if (recurringActive) recurringYearSkuData else yearSkuData
        val premiumSkuData = if (recurringActive) recurringMonthSkuData else monthSkuData
        if (plusSkuData != null && premiumSkuData != null) {
            monthlyPriceText = plusSkuData.optString("priceAsMonthlyAmount")
            plusPrice = plusSkuData.optString("price")
            // The price must be non-empty. A leading non-digit becomes the sign used by
            // subtractPrice and by the formatted prices below.
            val priceFirstChar = plusPrice!![0]
            if (!Character.isDigit(priceFirstChar)) {
                priceSign = "" + priceFirstChar
            }
            plusCreditAmount = plusSkuData.optString("plusToPremiumCreditAmount")
            plusPayPrice = subtractPrice(plusPrice!!, plusCreditAmount!!)

            premiumPrice = premiumSkuData.optString("price")
            premiumPriceText = premiumPrice
            premiumCreditAmount = premiumSkuData.optString("plusToPremiumCreditAmount")
            premiumPayPrice = subtractPrice(premiumPrice!!, premiumCreditAmount!!)

            // Pay price precedence: wxRealPrice (only with the WeChat incentive and recurring),
            // then realPrice, then the incentive's totalPrice, and otherwise the credit
            // subtraction above. Real prices are in hundredths, so 6800 becomes "68.00" after the
            // sign.
            if (plusSkuData.has("wxRealPrice") && isWechatIncentive && recurringActive) {
                plusPayPrice = priceSign + DecimalFormat("0.00").format((plusSkuData.optInt("wxRealPrice") / 100.0f).toDouble())
            } else if (plusSkuData.has("realPrice")) {
                plusPayPrice = priceSign + DecimalFormat("0.00").format((plusSkuData.optInt("realPrice") / 100.0f).toDouble())
            } else {
                val incentiveData = activeIncentive
                if (incentiveData != null && incentiveData.has(if (recurringActive) recurringYearSku else yearSku)) {
                    plusPayPrice = incentiveData.optJSONObject(if (recurringActive) recurringYearSku else yearSku)!!.optString("totalPrice")
                }
            }
            if (premiumSkuData.has("wxRealPrice") && isWechatIncentive && recurringActive) {
                premiumPayPrice = priceSign + DecimalFormat("0.00").format((premiumSkuData.optInt("wxRealPrice") / 100.0f).toDouble())
            } else if (premiumSkuData.has("realPrice")) {
                premiumPayPrice = priceSign + DecimalFormat("0.00").format((premiumSkuData.optInt("realPrice") / 100.0f).toDouble())
            } else {
                val incentiveData = activeIncentive
                if (incentiveData != null && incentiveData.has(if (recurringActive) recurringMonthSku else monthSku)) {
                    premiumPayPrice = incentiveData.optJSONObject(if (recurringActive) recurringMonthSku else monthSku)!!.optString("totalPrice")
                }
            }
            // If parsing throws, the Date() defaults remain, so the formatting below still runs
            // and writes today's date. A failure on the premium date alone keeps the parsed plus
            // date.
            if (recurringActive) {
                // extracting renewDate
                val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.ENGLISH)
                var plusRenewDate = Date()
                var premiumRenewDate = Date()
                try {
                    plusRenewDate = dateFormat.parse(plusSkuData.optString("renewalDate"))
                    premiumRenewDate = dateFormat.parse(premiumSkuData.optString("renewalDate"))
                } catch (e: ParseException) {
                    plusRenewalDate = ""
                    premiumRenewalDate = ""
                    logger.log(e, null)
                }

                val dateFormatter = if (ChinaNetworkUtil.isChineseLocale(paymentFragment.resources.configuration.locale)) {
                    SimpleDateFormat("yyyy年MM月dd日")
                } else {
                    SimpleDateFormat("yyyy-MM-dd")
                }
                plusRenewalDate = dateFormatter.format(plusRenewDate)
                premiumRenewalDate = dateFormatter.format(premiumRenewDate)
            }
            // Cleared when absent so a message from the other mode does not linger.
            if (plusSkuData.has("unsupportedMsg")) {
                plusUnsupportedMsg = plusSkuData.optJSONObject("unsupportedMsg")
            } else {
                plusUnsupportedMsg = null
            }
            if (premiumSkuData.has("unsupportedMsg")) {
                premiumUnsupportedMsg = premiumSkuData.optJSONObject("unsupportedMsg")
            } else {
                premiumUnsupportedMsg = null
            }
        }
    }

    /**
     * Must run after loadPrices: it overwrites monthlyPriceText and premiumPrice with discounted
     * values, which a later loadPrices would undo.
     */
    fun loadDiscounts() {
        val incentive = activeIncentive
        // Recurring incentives give percentSaved as a number and count only above zero. One-off
        // incentives give it as text and count when it is non-empty.
        if (recurringActive) {
            yearDiscounted = false
            monthDiscounted = false
            if (incentive != null && incentive.has(recurringYearSku)) {
                val percentSaved = incentive.optJSONObject(recurringYearSku)!!.optInt("percentSaved")
                if (percentSaved > 0) {
                    yearDiscounted = true
                    yearlyDiscountText = stringFormatter.format(R.string.yx_payment_recurring_discount_year_description,
                            "N", formatDiscount(percentSaved))
                    // The monthly-price text follows the yearly SKU's discount.
                    monthlyPriceText = incentive.optJSONObject(recurringYearSku)!!.optString("discountedPriceAsMonthly")
                } else {
                    yearlyDiscountText = null
                }
            } else {
                yearlyDiscountText = null
            }

            if (incentive != null && incentive.has(recurringMonthSku)) {
                val percentSaved = incentive.optJSONObject(recurringMonthSku)!!.optInt("percentSaved")
                if (percentSaved > 0) {
                    monthDiscounted = true
                    monthlyDiscountText = stringFormatter.format(R.string.yx_payment_recurring_discount_month_description,
                            "N", formatDiscount(percentSaved))
                    // premiumPriceText is left as loaded, so the descriptions still quote the
                    // undiscounted price.
                    premiumPrice = incentive.optJSONObject(recurringMonthSku)!!.optString("discountedPrice")
                } else {
                    monthlyDiscountText = null
                }
            } else {
                monthlyDiscountText = null
            }
        } else {
            // This branch sets texts only; the discounted flags keep their earlier values.
            if (incentive != null && incentive.has(yearSku)) {
                val percentSaved = incentive.optJSONObject(yearSku)!!.optString("percentSaved")
                if (!TextUtils.isEmpty(percentSaved)) {
                    yearlyDiscountText = stringFormatter.format(R.string.yx_payment_incentive_discount_description,
                            "N", percentSaved)
                    monthlyPriceText = incentive.optJSONObject(yearSku)!!.optString("discountedPriceAsMonthly")
                } else {
                    yearlyDiscountText = null
                }
            } else {
                yearlyDiscountText = null
            }
            if (incentive != null && incentive.has(monthSku)) {
                val percentSaved = incentive.optJSONObject(monthSku)!!.optString("percentSaved")
                if (!TextUtils.isEmpty(percentSaved)) {
                    monthlyDiscountText = stringFormatter.format(R.string.yx_payment_incentive_discount_description,
                            "N", percentSaved)
                    premiumPrice = incentive.optJSONObject(monthSku)!!.optString("discountedPrice")
                } else {
                    monthlyDiscountText = null
                }
            } else {
                monthlyDiscountText = null
            }
        }
        paymentFragment.updateDiscounts()
    }

    fun updateDescription() {
        // isAmountZero reads the selected credit amount, so this is the no-credit case. Its text
        // choice depends on the discount flags set by loadDiscounts.
        if (isAmountZero()) {
            if (recurringActive) {
                description = stringFormatter.format(if (isPlusSelected()) if (yearDiscounted) R.string.yx_payment_recurring_yearly_description else R.string.yx_payment_recurring_yearly_nodiscount_description else if (monthDiscounted) R.string.yx_payment_recurring_monthly_description else R.string.yx_payment_recurring_monthly_nodiscount_description,
                        "N", (if (planIndex == 0) plusPrice else premiumPriceText).orEmpty(),
                        "T", if (isPlusSelected()) plusRenewalDate else premiumRenewalDate,
                        "P", getPaymentWay())
            } else {
                description = paymentFragment.getString(R.string.yx_payment_no_recurring_description)

            }
        } else {
            if (hasCreditToPay()) {
                description = stringFormatter.format(R.string.yx_payment_upgrade_with_credit_pay_description,
                        "M", remainingDays,
                        "N", (if (isPlusSelected()) plusCreditAmount else premiumCreditAmount).orEmpty(),
                        "L", paymentFragment.getString(R.string.plus),
                        "T", paymentFragment.getString(R.string.premium))
            } else {
                description = stringFormatter.format(R.string.yx_payment_upgrade_with_credit_no_pay_description,
                        "M", remainingDays,
                        "N", (if (isPlusSelected()) plusCreditAmount else premiumCreditAmount).orEmpty(),
                        "L", paymentFragment.getString(R.string.plus),
                        "T", paymentFragment.getString(R.string.premium))
                // Only the no-pay path refreshes the fragment's recurring text, and only when its
                // recurring box is checked.
                if (paymentFragment.isRecurringChecked()) {
                    paymentFragment.refreshRecurringText()
                }
            }
            // The recurring part is appended to the credit text chosen above.
            if (recurringActive) {
                description += stringFormatter.format(if (isPlusSelected()) if (yearDiscounted) R.string.yx_payment_upgrade_with_credit_pay_yearly_description else R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description else if (monthDiscounted) R.string.yx_payment_upgrade_with_credit_pay_monthly_description else R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description,
                        "N", (if (planIndex == 0) plusPrice else premiumPriceText).orEmpty(),
                        "T", if (isPlusSelected()) plusRenewalDate else premiumRenewalDate,
                        "P", getPaymentWay())
            }
        }
        // Runs on every path, after description is set.
        paymentFragment.updatePayButton()
    }

    fun isWechatRecurring(): Boolean {
        return TextUtils.equals(recurringType, "WX")
    }

    /**
     * WeChat counts only when recurring is enabled and the selected SKU allows it. This depends on
     * planIndex, so it can change after setPlanIndex.
     */
    val isWechatSupported: Boolean
        get() = wxRecurringEnabled && if (isPlusSelected()) wxYearlySupported else wxMonthlySupported

    val isAnyPaymentSupported: Boolean
        get() = isDefaultPaymentSupported || isWechatSupported

    /**
     * Drops the selected pay price's first character as the sign and parses the rest: "¥48.00"
     * gives true, while "¥0.00" or an empty price gives false.
     */
    fun hasCreditToPay(): Boolean {
        val hasCredit = if (isPlusSelected()) plusPayPrice else premiumPayPrice
        return if (hasCredit.isNullOrEmpty()) {
            false
        } else (hasCredit.substring(1).toFloat() > 0)
    }

    /**
     * True when the selected credit amount is empty or parses to zero after its first character,
     * as in "¥0".
     */
    private fun isAmountZero(): Boolean {
        val priceAmount = if (isPlusSelected()) plusCreditAmount else premiumCreditAmount
        return priceAmount.isNullOrEmpty() || priceAmount.substring(1).toFloat() == 0f
    }

    /**
     * Does nothing when there is no incentive data. Neither switch reloads prices, so loadPrices
     * and loadDiscounts must follow for the new incentive to show.
     */
    fun useIncentive() {
        val incentiveDada = incentiveData ?: return
        activeIncentive = incentiveDada
        isWechatIncentive = false
    }

    /*
    switch to the WeChat incentive, if there is one
    */
    fun useWechatIncentive() {
        val incentiveDada = wechatIncentiveData ?: return
        activeIncentive = incentiveDada
        isWechatIncentive = true
    }
}
