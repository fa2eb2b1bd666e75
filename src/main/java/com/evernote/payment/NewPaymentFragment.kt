/*
 * Runs a checkout screen where the user buys a service level, picking yearly or monthly billing,
 * auto-renewal or a one-time charge, and WeChat Pay or Alipay. onCreateView reads the target
 * level, SKU data and tier (credit) data from the arguments, binds every view, then calls
 * initDefaults, which sets the checkbox and radios from remote config and selects a plan. The
 * selected period lives in yearButton/monthButton.isSelected, and the channel and renewal choice
 * live in the radios and checkbox. Each plan change calls refreshPriceViews, which rebuilds every
 * label from skuData and tierData. The pay button calls startPayment, and paymentCallback handles
 * the result by swapping in a finish screen, showing an error overlay, or showing a toast.
 */
package com.evernote.payment

import util.ApiHelpers
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import services.ServiceLocator
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.CreditAmount
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.ServicePeriodSkuData
import com.evernote.ui.new_tier.SkuRealPrice
import com.evernote.ui.new_tier.TierData
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.evertask.R
import com.obnevio.rxbus.RxBus
import app.auth.ServiceLevel
import java.math.BigDecimal
import java.text.DecimalFormat
import app.privilege.PayChannel
import app.config2.ConfigManager
import channel.ChannelUtils

/**
 * Keeps no separate selection state: the chosen period, renewal mode and channel are read back
 * from the widgets every time. Because of this, setting a widget (for example
 * yearButton.isSelected) has no visible effect until refreshPriceViews runs. Most fields are
 * lateinit and are bound only in onCreateView, so no method that reads them may run before that.
 */
class NewPaymentFragment : EvernoteFragment() {
    /**
     * Looked up in the host activity in onCreateView and inflated lazily, the first time an error
     * code of "1006" or "1007" arrives.
     */
    private var errorViewStub: ViewStub? = null
    /**
     * Holds the view inflated from errorViewStub. Later errors reuse it, because an inflated
     * ViewStub has been removed from its parent and cannot be inflated again.
     */
    private var errorView: View? = null
    private lateinit var rootView: View
    /**
     * The level being purchased, read from the "servicelevel" argument. It may be null, in which
     * case the level-specific branches and tracking calls do nothing, and getServiceLevelName
     * falls back to the plus name.
     */
    private var serviceLevel: ServiceLevel? = null
    /**
     * Set only when both the "paymentData" and "tierData" parcelables are present. Every price,
     * SKU code and renewal text is computed from it.
     */
    private lateinit var skuData: ServiceLevelSkuData

    /** Whether the SKU data (prices per plan and payment way) has been loaded. */
    fun hasSkuData(): Boolean = this::skuData.isInitialized
    /**
     * Supplies creditPlan, which picks among the upgrade text variants 1, 2 and 3, and daysLeft,
     * which is shown in the upgrade wording.
     */
    private lateinit var tierData: TierData
    /**
     * Built in onCreateView around this fragment. Its fragment property is used there to call
     * initDefaults.
     */
    private lateinit var paymentPresenter: FragmentHolder
    private lateinit var alipayRadio: RadioButton
    private lateinit var wechatRadio: RadioButton
    /**
     * Checked means an auto-renewing SKU. Its state selects between the recurring and one-time SKU
     * families throughout pricing and payment.
     */
    private lateinit var recurringCheckBox: CheckBox
    private lateinit var monthNumberView: TextView
    private lateinit var finalOrderView: TextView
    private lateinit var finalOrderExplainView: TextView
    private lateinit var payButton: Button
    /**
     * The isSelected flags of monthButton and yearButton are the period selection. They are set
     * only by selectMonthlyPlan, selectYearlyPlan and the initial setSelected(true) on the year
     * button.
     */
    private lateinit var monthButton: View
    private lateinit var yearButton: View
    private lateinit var yearMonthlyPriceView: TextView
    private lateinit var monthMonthlyPriceView: TextView
    private lateinit var yearDiscountView: TextView
    private lateinit var monthDiscountView: TextView
    private lateinit var finalTipView: TextView
    private lateinit var noNeedPayTipView: TextView
    private lateinit var yearNumberView: TextView
    private lateinit var monthLayout: View
    private lateinit var yearLayout: View
    private lateinit var needPayLayout: View

    /**
     * Read only by updateRecurringText. refreshPriceViews sets the checkbox text directly from the
     * radio state instead.
     */
    private var recurringDescriptionRes = R.string.yx_alipay_recurring_description

    /**
     * Passed as the bundle selection when updateRealPriceView asks skuData for the price suffix.
     * It is declared as a read-only List.
     */
    private val selectedBundleProducts: List<String> = ArrayList()

    /**
     * Receives the outcome of each PaymentManager call made in startPayment. All three paths end
     * by removing dialog 828, which startPayment shows.
     */
    private val paymentCallback: PaymentCallback = object : PaymentCallback {
        // A user cancel only shows a toast and removes the progress dialog. No PaymentEvent is
        // posted.
        override fun onCancel() {
            ToastUtils.showMessageWithGravity(R.string.yx_payment_cancelled, 1, 0)
            mActivity.betterRemoveDialog(828)
        }

        // The finish screen is swapped in only while the activity is not finishing. The progress
        // dialog is still removed and the success event is still posted either way. The cast
        // assumes the host is a NewPaymentActivity.
        override fun onSuccess(orderInfo: OrderInfo) {
            val activity: NewPaymentActivity = mActivity as NewPaymentActivity
            // Captures the target level so it can be passed to PaymentFinishFragment under
            // "SERVICE_LEVEL".
            val currentLevel: ServiceLevel? = serviceLevel
            if (!activity.isFinishing) {
                val fragment: Fragment = PaymentFinishFragment()
                val extras: Bundle = Bundle()
                extras.putSerializable("SERVICE_LEVEL", currentLevel)
                extras.putString("ORDER_NUMBER", orderInfo.orderId)
                // Uses the Chinese combo name only when a name exists and the device locale is
                // Chinese. Otherwise it uses the English name, which is null when orderInfo.name
                // is null.
                if (orderInfo.name != null && ChinaNetworkUtil.isChineseLocale(activity.resources.configuration.locale)) {
                    extras.putString("COMBO_NAME", orderInfo.name.cn)
                } else {
                    extras.putString("COMBO_NAME", orderInfo.name?.en)
                }
                orderInfo.period
                extras.putString("COMBO_PRICE", orderInfo.orderDebit)
                extras.putString("TOTAL_PRICE", orderInfo.orderTotal)
                extras.putBoolean("RECURRING", orderInfo.isRecurring)
                fragment.arguments = extras
                // commitAllowingStateLoss lets the transaction go through even if the activity has
                // already saved its state, which the plain commit would reject with an exception.
                activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
            }
            // Removing the dialog here, outside the isFinishing check, keeps it from lingering
            // when the screen swap is skipped.
            mActivity.betterRemoveDialog(828)
            val paymentEvent: PaymentEvent = PaymentEvent(true, null, null)
            // A sticky post keeps this event available to subscribers that register after the
            // post.
            RxBus.getDefault().postSticky(paymentEvent)
        }

        // The failure event is posted before any UI handling, so subscribers see every error code,
        // including the ones that show the overlay. Code "1001" toasts and tracks a missing WeChat
        // install, "1005" toasts a missing Alipay install, and "6001" toasts a cancel. "1006" and
        // "1007" show the error overlay, and any other code shows the generic failure toast.
        override fun onError(code: String, message: String?) {
            val event: PaymentEvent = PaymentEvent(false, code, message)
            RxBus.getDefault().postSticky(event)
            // The codes are compared as exact strings, so a code with any other spelling falls
            // through to the generic failure toast.
            if (code.equals("1001")) {
                ToastUtils.showMessageWithGravity(R.string.yx_payment_wechat_not_installed, 1, 0)
                Tracker.track("payment", "pay_fail_wechatNotExist", "android", null)
            } else if (code.equals("1005")) {
                ToastUtils.showShortMessage(R.string.yx_payment_alipay_not_installed)
            } else if (code.equals("6001")) {
                ToastUtils.showMessageWithGravity(R.string.yx_payment_cancelled, 1, 0)
            } else if (code.equals("1006")) {
                // The overlay is built inside runOnUiThread because it touches views. Nothing
                // happens if the fragment has no host activity.
                if (hostActivity != null) {
                    hostActivity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            // A non-null parent means the stub has not been inflated yet. After
                            // inflate() the stub is detached, so later errors skip this step and
                            // reuse errorView.
                            if (errorViewStub != null && errorViewStub?.parent != null) {
                                this@NewPaymentFragment.errorView = errorViewStub?.inflate()
                            }
                            // Listeners are attached again on each error. This replaces the
                            // earlier ones rather than adding more.
                            if (errorView != null) {
                                errorView?.visibility = View.VISIBLE
                                errorView!!.findViewById<View>(R.id.close_btn).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        hostActivity!!.finish()
                                    }
                                })
                                // For "1006", refresh hides the overlay and runs startPayment
                                // again from scratch, using the widget state at the time of the
                                // click.
                                errorView!!.findViewById<View>(R.id.refresh).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        this@NewPaymentFragment.errorView?.visibility = View.GONE
                                        startPayment()
                                    }
                                })
                            }
                        }
                    })
                }
            } else if (code.equals("1007")) {
                if (hostActivity != null) {
                    hostActivity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (errorViewStub != null && errorViewStub?.parent != null) {
                                this@NewPaymentFragment.errorView = errorViewStub?.inflate()
                            }
                            if (errorView != null) {
                                errorView?.visibility = View.VISIBLE
                                errorView!!.findViewById<View>(R.id.close_btn).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        hostActivity!!.finish()
                                    }
                                })
                                errorView!!.findViewById<View>(R.id.refresh).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        this@NewPaymentFragment.errorView?.visibility = View.GONE
                                        // For "1007", the retry channel is taken from alipayRadio
                                        // when refresh is clicked, not from the channel that
                                        // failed. The call goes to retryAlipay or retryWechat
                                        // instead of starting a new payment.
                                        if (this@NewPaymentFragment.alipayRadio.isChecked) {
                                            PaymentManager.getManager(account.info()).retryAlipay()
                                        } else {
                                            PaymentManager.getManager(account.info()).retryWechat()
                                        }
                                    }
                                })
                            }
                        }
                    })
                }
            } else {
                ToastUtils.showMessageWithGravity(R.string.yx_payment_failed, 1, 0)
            }
            // The progress dialog is removed right away, even while the error overlay stays on
            // screen.
            mActivity.betterRemoveDialog(828)
        }
    }

    /**
     * Picks one of four PaymentManager calls from the WeChat radio and the recurring checkbox. The
     * SKU code is skuData.getSkuCode(recurring, yearly). The Alipay branch runs whenever WeChat is
     * not checked, which includes the case where neither radio is checked.
     */
    private fun startPayment() {
        mActivity.betterShowDialog(828)
        // The dialog shown just above stays up until paymentCallback removes it.
        if (wechatRadio.isChecked) {
            if (recurringCheckBox.isChecked) {
                // Only the WeChat recurring call gets a computed third argument. It is true
                // exactly when the integer price for this SKU and channel is 0, the same integer
                // that updateRealPriceView divides by 100 for display. The other three calls
                // always pass true.
                val realPrice = skuData.getSkuRealPrice(recurringCheckBox.isChecked, yearButton.isSelected, paymentWay)
                PaymentManager.getManager(account.info()).payWechatRecurring(mActivity, skuData.getSkuCode(recurringCheckBox.isChecked, yearButton.isSelected), if (realPrice == 0) true else false, paymentCallback)
            } else {
                PaymentManager.getManager(account.info()).payWechat(mActivity, skuData.getSkuCode(recurringCheckBox.isChecked, yearButton.isSelected), true, paymentCallback)
            }
        } else {
            if (recurringCheckBox.isChecked) {
                PaymentManager.getManager(account.info()).payAlipayRecurring(mActivity, skuData.getSkuCode(recurringCheckBox.isChecked, yearButton.isSelected), true, paymentCallback)
            } else {
                PaymentManager.getManager(account.info()).payAlipay(mActivity, skuData.getSkuCode(recurringCheckBox.isChecked, yearButton.isSelected), true, paymentCallback)
            }
        }

        // Tracks the pay click per target level. A null or other level sends no event.
        if (serviceLevel == ServiceLevel.PLUS) {
            Tracker.track("TSD", "click_pay_plus", "android", null)
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            Tracker.track("TSD", "click_pay_premium", "android", null)
        } else if (serviceLevel == ServiceLevel.PRO) {
            Tracker.track("TSD", "click_pay_professional", "android", null)
        }
    }

    /**
     * Set once, at construction, and used to fill the named placeholders ("L", "M", "N", "T", "P")
     * in the notice strings.
     */
    private val pluralsFormatter: PluralFormatter

    /**
     * Runs in the constructor with the application context, so the formatter is available before
     * the fragment is attached to an activity.
     */
    init {
        pluralsFormatter = ServiceLocator.instance.get(Evernote.getAppContext(), PluralFormatterProvider::class.java).getFormatter()
    }

    /**
     * Maps PLUS, PREMIUM and PRO to their display names. Null or any other level gets the plus
     * name.
     */
    private fun getServiceLevelName(serviceLevel: ServiceLevel?): String {
        if (serviceLevel == ServiceLevel.PLUS) {
            return getString(R.string.plus)
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return getString(R.string.premium)
        } else if (serviceLevel == ServiceLevel.PRO) {
            return getString(R.string.pro)
        }
        return getString(R.string.plus)
    }

    /**
     * True only when the account is currently Premium, the target is Pro, yearly is selected and
     * the tier's creditPlan is 1. It reads yearButton and tierData, so it may only be called after
     * onCreateView has bound them.
     */
    private fun isProCreditPlanOne(): Boolean {
        return account.info().getServiceLevel() == ServiceLevel.PREMIUM
                && serviceLevel == ServiceLevel.PRO
                && yearButton.isSelected
                && tierData != null
                && tierData.creditPlan == 1
    }

    /**
     * Premium also clears the activated flag on both buttons, while Plus and Pro change only the
     * selection. For a null level the selection is left as it was, but the refresh and the
     * (skipped) tracking still run.
     */
    private fun selectMonthlyPlan() {
        if (serviceLevel == ServiceLevel.PREMIUM) {
            monthButton.isSelected = true
            monthButton.isActivated = false
            yearButton.isSelected = false
            yearButton.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            monthButton.isSelected = true
            yearButton.isSelected = false
        } else if (serviceLevel == ServiceLevel.PRO) {
            monthButton.isSelected = true
            yearButton.isSelected = false
        }
        // Must come after the selection change, because refreshPriceViews reads
        // yearButton.isSelected to choose the SKU.
        refreshPriceViews()
        // Stays empty for a null or unknown level, which suppresses the tracking call below.
        var clickEvent = ""
        when (serviceLevel) {
            ServiceLevel.PLUS -> clickEvent = "click_pay_plus_monthly"
            ServiceLevel.PREMIUM -> clickEvent = "click_pay_premium_monthly"
            ServiceLevel.PRO -> clickEvent = "click_pay_professional_monthly"
            else -> {}
        }
        if (!TextUtils.isEmpty(clickEvent)) {
            Tracker.track("cashier", clickEvent, "android", null)
        }
    }

    /**
     * WeChat wins if both radios are checked. UNKNOWN is returned only when neither is checked,
     * and the skuData lookups keyed by channel then receive UNKNOWN.
     */
    private val paymentWay: PayChannel
        get() {
            if (wechatRadio.isChecked) {
                return PayChannel.WX_PAY
            } else if (alipayRadio.isChecked) {
                return PayChannel.ALI_PAY
            }
            // Reached only when neither radio is checked.
            return PayChannel.UNKNOWN
        }

    /**
     * Sets the small breakdown line under the final price, for yearly plans only. Monthly plans
     * always hide it. The credit plan picks the format: 1 shows the days-left explanation, 3 shows
     * the monthly price times the period minus the credit, and 2 shows the price times a discount
     * percentage. Any other plan number leaves the view as it was.
     */
    private fun updateFinalOrderExplain(incentiveListModel: IncentiveListModel?, price: String?, monthlyPrice: String?, incentiveMonthlyPrice: String?,
                                        creditAmount: String?, isYearly: Boolean) {
        var monthlyPrice = monthlyPrice
        var incentiveMonthlyPrice = incentiveMonthlyPrice
        // Callers must pass a non-null incentiveListModel whenever isYearly is true, because it is
        // dereferenced with !! here.
        if (isYearly) {
            // The discount value for the current channel, as a numeric string. Values below 10 are
            // shown as a percentage after multiplying by 10.
            val duration = incentiveListModel!!.getDiscountedValue(this.paymentWay)

            // Only a yearly Premium-to-Pro upgrade uses the tier's credit plan; everything else uses plan 3
            var proCreditPlan: Int = 3
            // Same condition as isProCreditPlanOne minus the creditPlan check, so
            // tierData.creditPlan decides only on a yearly Premium-to-Pro upgrade.
            if (account.info().getServiceLevel() == ServiceLevel.PREMIUM
                    && serviceLevel == ServiceLevel.PRO
                    && yearButton.isSelected
            ) {
                proCreditPlan = tierData.creditPlan
            }
            when (proCreditPlan) {
                // Plan 1 colours the line and appends a percentage only when the discount is below
                // 10. For example, a duration of "8.5" becomes 85, giving "… * 85%".
                1 -> {
                    finalOrderExplainView.setTextColor(Color.parseColor("#E76D00"))
                    var description = getString(R.string.yx_payment_final_price_explanation, tierData.daysLeft)
                    if (!TextUtils.isEmpty(duration)) {
                        if (duration.toFloat() < 10) {
                            // Going through the string form and stripTrailingZeros turns 85.0 into
                            // "85" instead of "85.0".
                            val d = BigDecimal((duration.toFloat() * 10).toString()).stripTrailingZeros()
                            description += " * " + d.toPlainString() + "%"
                        }
                    }
                    finalOrderExplainView.text = description
                    finalOrderExplainView.visibility = View.VISIBLE
                }

                // Plan 3 example: monthlyPrice "¥10", no bonus period text and credit "¥5" produce
                // "（¥10 * " + the twelve-month string + "- ¥5)".
                3 -> {
                    // The per-month incentive price replaces the list monthly price when it is
                    // present.
                    if (!TextUtils.isEmpty(incentiveMonthlyPrice)) {
                        monthlyPrice = incentiveMonthlyPrice
                    }
                    // With no monthly price at all, the method returns and leaves the view's text
                    // and visibility from the previous refresh.
                    if (TextUtils.isEmpty(monthlyPrice)) {
                        return
                    }
                    finalOrderExplainView.visibility = View.VISIBLE
                    // The variable is reused here to hold the bonus period description. When that
                    // description is empty, the twelve-month string is used instead.
                    incentiveMonthlyPrice = incentiveListModel.getBonusPeriodDesc(this.paymentWay)
                    var text = StringBuilder("（").append(monthlyPrice).append(" * ")
                        .append(if (TextUtils.isEmpty(incentiveMonthlyPrice)) getString(R.string.yx_payment_twelve_month) else incentiveMonthlyPrice).toString()
                    if (!TextUtils.isEmpty(creditAmount)) {
                        text += "- " + creditAmount
                    }
                    text += ")"
                    finalOrderExplainView.text = text
                }

                // Plan 2 example: price "¥100" and duration "9" give "(¥100 * 90%)". A duration
                // that is empty, non-numeric, 0 or less, or 10 or more hides the line. A
                // non-numeric duration returns without changing the view.
                2 -> if (!TextUtils.isEmpty(duration)) {
                    val f = try {
                        duration.toFloat()
                    } catch (e: NumberFormatException) {
                        return
                    }
                    if (0 < f && f < 10) {
                        val d = BigDecimal((f * 10).toString()).stripTrailingZeros()
                        finalOrderExplainView.text = StringBuilder("(").append(price).append(" * ")
                            .append(d.toPlainString()).append("%)").toString()
                        finalOrderExplainView.visibility = View.VISIBLE
                    } else {
                        finalOrderExplainView.visibility = View.GONE
                    }
                } else finalOrderExplainView.visibility = View.GONE

                else -> {}
            }
        } else {
            // Every monthly selection hides the breakdown.
            finalOrderExplainView.visibility = View.GONE
        }
    }

    /**
     * Fills one plan tile's "per month" label. The channel's discounted monthly incentive price is
     * preferred, then defaultMonthlyPrice. The incentive price is skipped for the yearly tile
     * under credit plan 1.
     */
    private fun updateMonthlyPriceText(incentiveListModel: IncentiveListModel?, defaultMonthlyPrice: String?, isWeChat: Boolean, textView: TextView, isYear: Boolean) {
        // Under credit plan 1, the yearly tile ignores incentives and shows only the default
        // monthly price.
        val creditOne = isYear && isProCreditPlanOne()
        var monthlyPrice: String? = null

        // When a model is used but has no price for the channel, the label is cleared first, so
        // the default price below can fill it.
        if (incentiveListModel != null && !creditOne) {
            monthlyPrice = if (isWeChat) incentiveListModel.wxPayDiscountedPriceAsMonthly
            else incentiveListModel.aliPayDiscountedPriceAsMonthly

            if (!TextUtils.isEmpty(monthlyPrice)) {
                textView.text = ApiHelpers.newBuilderWith(monthlyPrice).append(getString(R.string.suffix_per_month)).toString()
            } else {
                textView.text = ""
            }
        }

        // If both prices are empty and no model was used, the label keeps whatever text it already
        // had.
        if (!TextUtils.isEmpty(defaultMonthlyPrice) && TextUtils.isEmpty(monthlyPrice)) {
            textView.setText(ApiHelpers.newBuilderWith(defaultMonthlyPrice).append(getString(R.string.suffix_per_month)).toString())
        }
    }

    /**
     * Rebuilds every price-related view from the current checkbox, period buttons and radio. The
     * steps are: tile visibility, promotion badges, per-month labels, final price, breakdown line,
     * and then the notice text and pay-button state. Both the recurring and one-time branches
     * treat the yearly SKU as the first tile and the monthly SKU as the second.
     */
    fun refreshPriceViews() {
        // The checkbox label follows the selected channel on each refresh, which overrides any
        // text set by updateRecurringText.
        recurringCheckBox.setText(if (wechatRadio.isChecked()) R.string.yx_wechat_pay_recurring_description else R.string.yx_alipay_recurring_description)
        // A tile is hidden when its SKU is not enabled for the current renewal mode.
        if (recurringCheckBox.isChecked()) {
            monthLayout.setVisibility(if (skuData.isRecurringMonthSkuEnable()) View.VISIBLE else View.GONE)
            yearLayout.setVisibility(if (skuData.isRecurringYearSkuEnable()) View.VISIBLE else View.GONE)
        } else {
            monthLayout.setVisibility(if (skuData.isOneTimeMonthSkuEnable()) View.VISIBLE else View.GONE)
            yearLayout.setVisibility(if (skuData.isOneTimeYearSkuEnable()) View.VISIBLE else View.GONE)
        }

        // In both branches, the wechat* variables hold the yearly SKU's values and the alipay*
        // variables hold the monthly SKU's values, whatever the channel. The channel is passed
        // separately as the isWeChat flag.
        var wechatIncentiveModel: IncentiveListModel?
        var alipayIncentiveModel: IncentiveListModel?
        var WechatRealPrice: SkuRealPrice?
        var AlipayRealPrice: SkuRealPrice?
        var wechatPrice: String?
        var wechatPriceAsMonthly: String?
        var alipayPrice: String?
        if (recurringCheckBox.isChecked()) {
            wechatIncentiveModel = skuData.recurringYearSkuIncentiveData
            alipayIncentiveModel = skuData.recurringMonthSkuIncentiveData
            WechatRealPrice = skuData.recurringYearSkuRealPrice
            AlipayRealPrice = skuData.recurringMonthSkuRealPrice
            wechatPrice = skuData.recurringYearSkuPrice
            wechatPriceAsMonthly = skuData.recurringYearSkuPriceAsMonthly
            alipayPrice = skuData.recurringMonthSkuPrice
            // Only the recurring WeChat path checks button visibility before setting the badges.
            // Every other path always updates both badges.
            if (wechatRadio.isChecked()) {
                if (yearButton.getVisibility() == View.VISIBLE) {
                    updatePromotionView(wechatIncentiveModel, true, yearDiscountView)
                }
                if (monthButton.getVisibility() == View.VISIBLE) {
                    updatePromotionView(alipayIncentiveModel, true, monthDiscountView)
                }
                updateMonthlyPriceText(wechatIncentiveModel, wechatPriceAsMonthly, true, yearMonthlyPriceView, true)
                updateMonthlyPriceText(alipayIncentiveModel, alipayPrice, true, monthMonthlyPriceView, false)
                // The final price shows the yearly or monthly real price for the selected period,
                // in the current channel.
                updateRealPriceView(if (yearButton.isSelected()) WechatRealPrice else AlipayRealPrice, paymentWay, finalOrderView)
            } else {
                updatePromotionView(wechatIncentiveModel, false, yearDiscountView)
                updatePromotionView(alipayIncentiveModel, false, monthDiscountView)
                updateMonthlyPriceText(wechatIncentiveModel, wechatPriceAsMonthly, false, yearMonthlyPriceView, true)
                updateMonthlyPriceText(alipayIncentiveModel, alipayPrice, false, monthMonthlyPriceView, false)
                updateRealPriceView(if (yearButton.isSelected()) WechatRealPrice else AlipayRealPrice, paymentWay, finalOrderView)
            }
            // The breakdown line uses the selected period's incentive data and price. The yearly
            // per-month price and the yearly incentive per-month price are passed regardless of
            // the selection, because updateFinalOrderExplain uses them only for yearly plans.
            val finalPayIncentiveData = if (yearButton.isSelected()) wechatIncentiveModel else alipayIncentiveModel
            val finalPayPrice: String? = if (yearButton.isSelected()) wechatPrice else alipayPrice
            val yearIncentivePriceAsMonthly = skuData.getRecurringYearSkuIncentivePriceAsMonthly(paymentWay)
            updateFinalOrderExplain(finalPayIncentiveData, finalPayPrice, wechatPriceAsMonthly, yearIncentivePriceAsMonthly,
                    skuData.getCreditAmount(yearButton.isSelected(), isRecurringChecked, paymentWay), yearButton.isSelected())
        } else {
            wechatIncentiveModel = skuData.oneTimeYearSkuIncentiveData
            alipayIncentiveModel = skuData.oneTimeMonthSkuIncentiveData
            WechatRealPrice = skuData.oneTimeYearSkuRealPrice
            AlipayRealPrice = skuData.oneTimeMonthSkuRealPrice
            wechatPrice = skuData.oneTimeYearSkuPrice
            wechatPriceAsMonthly = skuData.oneTimeYearSkuPriceAsMonthly
            alipayPrice = skuData.oneTimeMonthSkuPrice
            if (wechatRadio.isChecked()) {
                updatePromotionView(wechatIncentiveModel, true, yearDiscountView)
                updatePromotionView(alipayIncentiveModel, true, monthDiscountView)
                updateMonthlyPriceText(wechatIncentiveModel, wechatPriceAsMonthly, true, yearMonthlyPriceView, true)
                updateMonthlyPriceText(alipayIncentiveModel, alipayPrice, true, monthMonthlyPriceView, false)
                updateRealPriceView(if (yearButton.isSelected()) WechatRealPrice else AlipayRealPrice, paymentWay, finalOrderView)
            } else {
                updatePromotionView(wechatIncentiveModel, false, yearDiscountView)
                updatePromotionView(alipayIncentiveModel, false, monthDiscountView)
                updateMonthlyPriceText(wechatIncentiveModel, wechatPriceAsMonthly, false, yearMonthlyPriceView, true)
                updateMonthlyPriceText(alipayIncentiveModel, alipayPrice, false, monthMonthlyPriceView, false)
                updateRealPriceView(if (yearButton.isSelected()) WechatRealPrice else AlipayRealPrice, paymentWay, finalOrderView)
            }
            val finalPayIncentiveData: IncentiveListModel? = if (yearButton.isSelected()) wechatIncentiveModel else alipayIncentiveModel
            val finalPayPrice: String? = if (yearButton.isSelected()) wechatPrice else alipayPrice
            val yearIncentivePriceAsMonthly = skuData.getOneTimeYearSkuIncentivePriceAsMonthly(paymentWay)
            updateFinalOrderExplain(finalPayIncentiveData, finalPayPrice, wechatPriceAsMonthly, yearIncentivePriceAsMonthly,
                    skuData.getCreditAmount(yearButton.isSelected(), isRecurringChecked, paymentWay), yearButton.isSelected())
        }

        // The notice below the price is assembled from up to three parts: upgrade wording, credit
        // text, and the renewal or no-renewal description. It is then rendered as HTML.
        var finalNotice: String? = ""
        // tierData is lateinit, so this block always runs once onCreateView has set it.
        if (tierData != null) {
            val skuPeriod: ServicePeriodSkuData? = skuData.getServicePeriodSku(recurringCheckBox.isChecked(), yearButton.isSelected())
            // Returning here, or at the incentive check below, skips the final step that sets the
            // pay layout and button text. Those keep their state from the previous refresh.
            if (skuPeriod == null) return
            // The channel name is inserted into the renewal text as the "P" placeholder.
            val servicePeriodCountDesc = getResources().getString(if (paymentWay === PayChannel.WX_PAY) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way)
            // The period SKU's price is passed as the "N" placeholder in the renewal descriptions.
            val skuCount = skuData.getServicePeriodSku(recurringCheckBox.isChecked(), yearButton.isSelected()).price
            val incentiveListData = skuData.getIncentiveData(recurringCheckBox.isChecked(), yearButton.isSelected())
            if (incentiveListData == null) return
            val timeInfluenceListModel = incentiveListData.findIncentiveModelByPaymentWay(paymentWay)
            val isIncentiveTypeBonus: Boolean = incentiveListData.isIncentiveTypeBonus(timeInfluenceListModel)
            // A bonus incentive wraps the renewal date in a coloured font tag, which Html.fromHtml
            // renders at the end of this method.
            var renewalDateStr = skuData.getProperRenewalDate(skuPeriod, paymentWay)
            if (isIncentiveTypeBonus) {
                renewalDateStr = "<font color='#2DBE60'>" + renewalDateStr + "</font>"
            }
            // The same plan selection as in updateFinalOrderExplain: only a yearly Premium-to-Pro
            // upgrade reads tierData.creditPlan.
            var proCreditPlan: Int = 3
            if (account.info().getServiceLevel() == ServiceLevel.PREMIUM
                    && serviceLevel == ServiceLevel.PRO
                    && yearButton.isSelected()
            ) {
                proCreditPlan = tierData.creditPlan
            }
            when (proCreditPlan) {
                // Plans 1 and 2 use the same text logic. Plan 1 uses the "pay" upgrade string and
                // recolours both tip views, while plan 2 uses the "no pay" string and keeps the
                // current colours.
                1 -> {
                    finalTipView.setTextColor(Color.parseColor("#E76D00"))
                    noNeedPayTipView.setTextColor(Color.parseColor("#E76D00"))
                    val currentServiceLevel = account.info().getServiceLevel()
                    // The upgrade wording appears only when the account's current level differs
                    // from the target level. Otherwise the notice starts from an empty string.
                    if (currentServiceLevel != serviceLevel) {
                        finalNotice = pluralsFormatter.format(R.string.yx_payment_upgrade_with_credit_pay_description_new, "L", getServiceLevelName(account.info().getServiceLevel()), "M", tierData.daysLeft.toString(), "T", getServiceLevelName(serviceLevel))
                    }
                    // The renewal description is picked from four strings by period and by whether
                    // the recurring SKU is discounted for this channel.
                    if (recurringCheckBox.isChecked()) {
                        val formatResource: Int = if (yearButton.isSelected()) {
                            if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), true, paymentWay)) {
                                R.string.yx_payment_recurring_yearly_description
                            } else {
                                R.string.yx_payment_recurring_yearly_nodiscount_description
                            }
                        } else {
                            if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), false, paymentWay)) {
                                R.string.yx_payment_recurring_monthly_description
                            } else {
                                R.string.yx_payment_recurring_monthly_nodiscount_description
                            }
                        }
                        finalNotice = ApiHelpers.newBuilderWith(finalNotice).append(
                                pluralsFormatter.format(formatResource, "N", skuCount, "T", renewalDateStr, "P", servicePeriodCountDesc))
                                .toString()
                    } else {
                        // A one-time purchase appends the fixed no-renewal description instead.
                        finalNotice = ApiHelpers.newBuilderWith(finalNotice).append(getString(R.string.yx_payment_no_recurring_description)).toString()
                    }
                }

                2 -> {
                    val currentServiceLevel = account.info().getServiceLevel()
                    if (currentServiceLevel != this.serviceLevel) {
                        finalNotice = pluralsFormatter.format(R.string.yx_payment_upgrade_with_credit_no_pay_description_new, "L", getServiceLevelName(account.info().getServiceLevel()), "M", tierData.daysLeft.toString(), "T", getServiceLevelName(this.serviceLevel))
                    }
                    if (recurringCheckBox.isChecked()) {
                        val formatResource: Int = if (yearButton.isSelected()) {
                            if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), true, paymentWay)) {
                                R.string.yx_payment_recurring_yearly_description
                            } else {
                                R.string.yx_payment_recurring_yearly_nodiscount_description
                            }
                        } else {
                            if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), false, paymentWay)) {
                                R.string.yx_payment_recurring_monthly_description
                            } else {
                                R.string.yx_payment_recurring_monthly_nodiscount_description
                            }
                        }
                        finalNotice = ApiHelpers.newBuilderWith(finalNotice).append(
                                pluralsFormatter.format(formatResource, "N", skuCount, "T", renewalDateStr, "P", servicePeriodCountDesc))
                                .toString()
                    } else {
                        finalNotice = ApiHelpers.newBuilderWith(finalNotice).append(getString(R.string.yx_payment_no_recurring_description)).toString()
                    }
                }

                // Plan 3 starts from the period SKU's credit text for the selected channel, if
                // that SKU carries a credit.
                3 -> {
                    val creditAmount: CreditAmount? = skuPeriod.creditAmount
                    if (creditAmount != null && creditAmount.isCredited(wechatRadio.isChecked())) {
                        finalNotice = skuPeriod.creditAmount.getCreadit(wechatRadio.isChecked())
                    }
                    // With no credit, the notice is only the renewal or no-renewal description,
                    // with no upgrade wording.
                    if (TextUtils.isEmpty(finalNotice)) {
                        if (recurringCheckBox.isChecked()) {
                            val formatResource: Int = if (yearButton.isSelected()) {
                                if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), true, paymentWay)) {
                                    R.string.yx_payment_recurring_yearly_description
                                } else {
                                    R.string.yx_payment_recurring_yearly_nodiscount_description
                                }
                            } else {
                                if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), false, paymentWay)) {
                                    R.string.yx_payment_recurring_monthly_description
                                } else {
                                    R.string.yx_payment_recurring_monthly_nodiscount_description
                                }
                            }
                            finalNotice = pluralsFormatter.format(formatResource, "N", skuCount, "T", renewalDateStr, "P", servicePeriodCountDesc)
                        } else {
                            finalNotice = getString(R.string.yx_payment_no_recurring_description)
                        }
                    } else {
                        // With a credit, the real price for the selected period and channel
                        // decides the wording: a price above 0 uses the "pay" wording and 0 uses
                        // the "no pay" wording. If the real price is missing, the flag stays true.
                        var isUpgradeCredited = true
                        var realPrice: SkuRealPrice?
                        if (yearButton.isSelected()) {
                            // Yearly
                            realPrice = if (recurringCheckBox.isChecked()) {
                                skuData.recurringYearSkuRealPrice
                            } else {
                                skuData.oneTimeYearSkuRealPrice
                            }
                        } else {
                            // Monthly
                            realPrice = if (recurringCheckBox.isChecked()) {
                                skuData.recurringMonthSkuRealPrice
                            } else {
                                skuData.oneTimeMonthSkuRealPrice
                            }
                        }
                        if (realPrice != null) {
                            val `val` = if (wechatRadio.isChecked()) realPrice.wxpay else realPrice.alipay
                            isUpgradeCredited = `val` > 0
                        }
                        // The credit text fills the "N" placeholder of the upgrade sentence,
                        // together with the current level, the target level and daysLeft.
                        finalNotice = if (isUpgradeCredited) {
                            pluralsFormatter.format(
                                    R.string.yx_payment_upgrade_with_credit_pay_description,
                                    "M", tierData.daysLeft.toString(),
                                    "N", finalNotice.orEmpty(),
                                    "L", getServiceLevelName(account.info().getServiceLevel()),
                                    "T", getServiceLevelName(serviceLevel))
                        } else {
                            pluralsFormatter.format(
                                    R.string.yx_payment_upgrade_with_credit_no_pay_description,
                                    "M", tierData.daysLeft.toString(),
                                    "N", finalNotice.orEmpty(),
                                    "L", getServiceLevelName(account.info().getServiceLevel()),
                                    "T", getServiceLevelName(serviceLevel))
                        }
                        // Only the recurring case appends a period description, using
                        // upgrade-specific strings. A one-time purchase with a credit ends after
                        // the upgrade sentence.
                        if (recurringCheckBox.isChecked()) {
                            val formatResource: Int = if (yearButton.isSelected()) {
                                if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), true, paymentWay)) {
                                    R.string.yx_payment_upgrade_with_credit_pay_yearly_description
                                } else {
                                    R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                                }
                            } else {
                                if (skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), false, paymentWay)) {
                                    R.string.yx_payment_upgrade_with_credit_pay_monthly_description
                                } else {
                                    R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description
                                }
                            }
                            finalNotice = finalNotice + (pluralsFormatter.format(formatResource, "N", skuCount, "T", renewalDateStr, "P", servicePeriodCountDesc))
                        }
                    }
                }

                else -> {}
            }
        }

        // A hidden or empty final price, which updateRealPriceView produces for a 0 or missing
        // price, switches to the no-payment layout. The notice then moves to noNeedPayTipView and
        // the button asks for confirmation without payment.
        if (finalOrderView.getVisibility() == View.GONE || TextUtils.isEmpty(finalOrderView.getText())) {
            needPayLayout.setVisibility(View.GONE)
            noNeedPayTipView.setVisibility(View.VISIBLE)
            noNeedPayTipView.text = Html.fromHtml(finalNotice)
            payButton.setText(R.string.yx_confirm_no_payment)
        } else {
            needPayLayout.setVisibility(View.VISIBLE)
            noNeedPayTipView.setVisibility(View.GONE)
            finalTipView.text = Html.fromHtml(finalNotice)
            payButton.setText(R.string.yx_confirm_payment)
        }
    }

    /**
     * Shows the selected period's price for a channel in yuan, with two decimals and a per-year or
     * per-month suffix, plus a bundle description from skuData. A 0 or missing price hides the
     * view.
     */
    private fun updateRealPriceView(skuRealPrice: SkuRealPrice?, selectedPaymentWay: PayChannel, priceView: TextView) {
        // With no incentive data for the current selection, the method returns without touching
        // priceView, so it keeps the text from the previous refresh.
        val details = skuData.getIncentiveData(recurringCheckBox.isChecked, yearButton.isSelected)
        if (details == null) return
        val timeInfluenceListModel = details.findIncentiveModelByPaymentWay(selectedPaymentWay)
        val isIncentiveTypeBonus = details.isIncentiveTypeBonus(timeInfluenceListModel)

        // Credit plan 1 or a bonus incentive drops the per-period suffix, since the amount is not
        // a recurring rate.
        val isUpgradeWithCredit = isProCreditPlanOne() || isIncentiveTypeBonus

        // The integer price is in hundredths. For example, 12800 formats as "￥128.00" and then
        // gets the per-year suffix when yearly is selected.
        if (skuRealPrice != null && skuRealPrice.getPriceByPaymentWay(selectedPaymentWay) != 0) {
            priceView.visibility = View.VISIBLE
            val format = DecimalFormat("0.00")
            var priceString = ApiHelpers.newBuilderWith("￥").append(format.format((1f * skuRealPrice.getPriceByPaymentWay(selectedPaymentWay)) / 100))
                .append(if (isUpgradeWithCredit) "" else if (yearButton.isSelected()) getString(R.string.suffix_per_year) else getString(R.string.suffix_per_month))
                .toString()
            // The bundle suffix is appended even when the period suffix was dropped above.
            val suffix = skuData.getSelectedBundleProductsPriceDesc(isRecurringChecked, paymentWay, yearButton.isSelected, selectedBundleProducts)
            priceString = ApiHelpers.newBuilderWith(priceString).append(suffix).toString()
            priceView.text = priceString
        } else {
            priceView.visibility = View.GONE
        }
    }

    /**
     * Shows the channel's promotion name as a badge. The badge is hidden when there is no model or
     * the name is empty.
     */
    private fun updatePromotionView(incentiveListModel: IncentiveListModel?, isWechatPay: Boolean, promotionView: TextView) {
        if (incentiveListModel != null) {
            val promotion = if (isWechatPay) incentiveListModel.wxPayPromotionName else incentiveListModel.aliPayPromotionName
            if (!TextUtils.isEmpty(promotion)) {
                promotionView.visibility = View.VISIBLE
                promotionView.setText(promotion)
            } else {
                promotionView.visibility = View.GONE
            }
        } else {
            promotionView.visibility = View.GONE
        }
    }

    /**
     * Mirrors selectMonthlyPlan with the buttons swapped, including the Premium-only activated
     * reset and the tracking names.
     */
    private fun selectYearlyPlan() {
        if (serviceLevel == ServiceLevel.PREMIUM) {
            yearButton.isSelected = true
            yearButton.isActivated = false
            monthButton.isSelected = false
            monthButton.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            yearButton.isSelected = true
            monthButton.isSelected = false
        } else if (serviceLevel == ServiceLevel.PRO) {
            yearButton.isSelected = true
            monthButton.isSelected = false
        }
        // Must run after the flags change, because refreshPriceViews reads yearButton.isSelected.
        refreshPriceViews()
        var clickEvent = ""
        when (serviceLevel) {
            ServiceLevel.PLUS -> clickEvent = "click_pay_plus_annually"
            ServiceLevel.PREMIUM -> clickEvent = "click_pay_premium_annually"
            ServiceLevel.PRO -> clickEvent = "click_pay_professional_annually"
            else -> {}
        }
        if (!TextUtils.isEmpty(clickEvent)) {
            Tracker.track("cashier", clickEvent, "android", null)
        }
    }

    /**
     * Public view of the checkbox. Inside this class it is passed to skuData's credit-amount and
     * bundle-price lookups.
     */
    val isRecurringChecked: Boolean
        get() = recurringCheckBox.isChecked()

    /**
     * Routes clicks from the views that onCreateView registers with this fragment as their
     * listener.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.payment_unsupport_back -> finishActivity()
            R.id.sku_by_month -> {
                selectMonthlyPlan()
            }

            R.id.sku_by_year -> {
                selectYearlyPlan()
            }

            // Opens the commercial terms page with an ACTION_VIEW intent, which is handed to
            // whichever app handles the link.
            R.id.payment_recurring_agreement -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/legal/commercial_terms.php")))
            }

            R.id.payment_button -> {
                startPayment()
            }

            else -> {}
        }
    }

    /**
     * Binds every view, styles it by target level, attaches listeners, makes a first yearly
     * selection, and then applies the defaults. The order matters: the views must be bound before
     * selectYearlyPlan, because its refresh reads all of them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false)
        // The !! requires the fragment to be created with arguments.
        val args = arguments!!
        args.getString("paymentOfferCode")
        // A missing or non-ServiceLevel argument leaves serviceLevel null, so no level-specific
        // styling or tracking is applied.
        serviceLevel = args.getSerializable("servicelevel") as ServiceLevel?
        val paymentData = args.getParcelable<ServiceLevelSkuData>("paymentData")
        val creditData = args.getParcelable<TierData>("tierData")
        // On this early return the host is finished, and skuData, tierData and every view field
        // stay unset. No method that reads them may run for this instance.
        if (paymentData == null || creditData == null) {
            if (hostActivity != null) {
                hostActivity!!.finish()
            }
            return rootView
        }
        skuData = paymentData
        tierData = creditData
        // The error stub is looked up in the host activity's layout, not in rootView.
        errorViewStub = hostActivity!!.findViewById<ViewStub>(R.id.payment_error_view_stub)

        yearButton = rootView.findViewById<View>(R.id.sku_by_year)
        yearLayout = rootView.findViewById<View>(R.id.sku_by_year_layout)
        needPayLayout = rootView.findViewById<View>(R.id.payment_need_pay_layout)
        // The year tile starts out selected, before selectYearlyPlan or initDefaults change
        // anything.
        yearButton.setSelected(true)
        monthButton = rootView.findViewById<View>(R.id.sku_by_month)
        monthLayout = rootView.findViewById<View>(R.id.sku_by_month_layout)
        yearButton.setOnClickListener(this)
        monthButton.setOnClickListener(this)
        // Each level gets its own selector drawable for the two plan tiles. A null level keeps the
        // layout's default backgrounds.
        if (serviceLevel == ServiceLevel.PLUS) {
            monthButton.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
            yearButton.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            monthButton.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
            yearButton.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
        } else if (serviceLevel == ServiceLevel.PRO) {
            monthButton.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
            yearButton.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
        }
        yearMonthlyPriceView = rootView.findViewById<TextView>(R.id.monthly_price_year)
        yearNumberView = rootView.findViewById<TextView>(R.id.month_number_year)
        monthMonthlyPriceView = rootView.findViewById<TextView>(R.id.monthly_price_month)
        monthNumberView = rootView.findViewById<TextView>(R.id.month_number_month)
        finalOrderView = rootView.findViewById<TextView>(R.id.payment_final_order)
        finalOrderExplainView = rootView.findViewById<TextView>(R.id.payment_final_order_explain)
        payButton = rootView.findViewById<Button>(R.id.payment_button)
        payButton.setOnClickListener(this)

        yearDiscountView = rootView.findViewById<TextView>(R.id.payment_year_discount)
        monthDiscountView = rootView.findViewById<TextView>(R.id.payment_month_discount)
        finalTipView = rootView.findViewById<TextView>(R.id.payment_final_tip)
        noNeedPayTipView = rootView.findViewById<TextView>(R.id.payment_no_need_pay_tip)

        // The checkbox and both radios get listeners that take this fragment. In this class, the
        // only code that reacts to their state is refreshPriceViews and startPayment.
        recurringCheckBox = rootView.findViewById<CheckBox>(R.id.payment_recurring_checkbox)
        recurringCheckBox.setOnCheckedChangeListener(AutoRenewListener(this))
        val recurringLayout: RelativeLayout = rootView.findViewById<RelativeLayout>(R.id.payment_recurring_layout)
        val paymentLayout: RelativeLayout = rootView.findViewById<RelativeLayout>(R.id.payment_container)
        val unsupportLayout: LinearLayout = rootView.findViewById<LinearLayout>(R.id.payment_unsupport_container)
        val backButton: Button = rootView.findViewById<Button>(R.id.payment_unsupport_back)
        backButton.setOnClickListener(this)
        val unsupportDesc: TextView = rootView.findViewById<TextView>(R.id.payment_unsupport_desc)
        // Text colours follow the target level. For Pro, the final price and breakdown views use
        // the premium text colour.
        if (serviceLevel == ServiceLevel.PLUS) {
            yearMonthlyPriceView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_plus_text_color))
            yearNumberView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_plus_text_color))
            monthMonthlyPriceView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_plus_text_color))
            monthNumberView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_plus_text_color))
            finalOrderView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_plus_text_color))
            finalOrderExplainView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_plus_text_color))

            payButton.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_plus_title_color))

            backButton.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_plus_title_color))

        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            yearMonthlyPriceView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            yearNumberView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            monthMonthlyPriceView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            monthNumberView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            finalOrderView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            finalOrderExplainView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))

            payButton.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_title_color))
            backButton.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_title_color))
        } else if (serviceLevel == ServiceLevel.PRO) {
            yearMonthlyPriceView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))
            yearNumberView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))
            monthMonthlyPriceView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))
            monthNumberView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))
            finalOrderView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))
            finalOrderExplainView.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_premium_text_color))

            payButton.setTextColor(mActivity.getResources().getColor(R.color.pro_light_gold))
            payButton.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))

            backButton.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_pro_text_color))
        }
        // The agreement link, back button, period tiles and pay button all route to onClick.
        rootView.findViewById<View>(R.id.payment_recurring_agreement).setOnClickListener(this)
        alipayRadio = rootView.findViewById<RadioButton>(R.id.payment_cb_alipay)
        alipayRadio.setOnCheckedChangeListener(AlipayListener(this))
        wechatRadio = rootView.findViewById<RadioButton>(R.id.payment_cb_wechat)
        wechatRadio.setOnCheckedChangeListener(PaymentToggleListener(this))

        // This first refresh runs with the checkbox and radios in their layout state.
        // initDefaults, called below, sets them and selects a plan again.
        selectYearlyPlan()

        // Created only after all the views are bound.
        paymentPresenter = FragmentHolder(this)

        ServiceLocator.instance.get(this, PluralFormatterProvider::class.java).getFormatter()
        // Sets the checkbox and radio defaults, then selects a plan, which refreshes every price
        // view.
        paymentPresenter.fragment.initDefaults()
        return rootView
    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * Sets the checkbox label from recurringDescriptionRes. The next refreshPriceViews replaces it
     * with the channel-specific label.
     */
    fun updateRecurringText() {
        val recurringText = getResources().getString(recurringDescriptionRes)
        recurringCheckBox.setText(recurringText)
    }

    /**
     * Fills the period-count labels on the two tiles from skuData for the current renewal mode and
     * channel. The HTML descriptions are rendered, falling back to the twelve-month and one-month
     * strings when empty.
     */
    protected fun updatePeriodCountViews() {
        // The last argument chooses the SKU: true for the yearly tile, false for the monthly tile.
        var periodCountDesc = skuData.geSkuPeriodCount(recurringCheckBox.isChecked, paymentWay, true)
        if (!TextUtils.isEmpty(periodCountDesc)) {
            yearNumberView.text = Html.fromHtml(periodCountDesc)
        } else {
            yearNumberView.text = getString(R.string.yx_payment_twelve_month)
        }
        periodCountDesc = skuData.geSkuPeriodCount(recurringCheckBox.isChecked, paymentWay, false)
        if (!TextUtils.isEmpty(periodCountDesc)) {
            monthNumberView.text = Html.fromHtml(periodCountDesc)
        } else {
            monthNumberView.text = getString(R.string.yx_payment_one_month)
        }
    }

    /**
     * Returns no fragment name and dialog id 0 to the base class.
     */
    override fun getFragmentName(): String? {
        return null
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * The renewal default depends on remote config and which SKUs exist, the channel default
     * depends on remote config, and the period comes from the "paymentMethod" argument. The
     * checkbox is re-enabled first, so each call starts unlocked.
     */
    fun initDefaults() {
        recurringCheckBox.isEnabled = true
        // An empty config string skips parsing, and recurring is then never forced off.
        val recurringConfig = ConfigManager.getInstance().getConfig("recurring_config", "")
        var recurringConfigBean: RecurringConfig? = null
        if (!TextUtils.isEmpty(recurringConfig)) {
            recurringConfigBean = Gson().fromJson(recurringConfig, RecurringConfig::class.java)
        }
        // Recurring is turned off when the remote config targets this exact build and channel
        var closeRecurring = false
        // Only an enabled config is considered. It forces recurring off when its versionCode
        // equals this build's version code and its channel list contains this build's channel.
        if (recurringConfigBean != null && recurringConfigBean.enable) {
            val versionCode = recurringConfigBean.versionCode
            var currVersionCode: Long = 0
            val packageName = Evernote.getAppContext().packageName
            try {
                val packageInfo = Evernote.getAppContext().packageManager.getPackageInfo(packageName, 0)
                // Uses longVersionCode from API 28 (P) onward and the int versionCode below that.
                // If the lookup fails, currVersionCode stays 0, so only a config versionCode of 0
                // would match.
                currVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (versionCode == currVersionCode) {
                val channels = recurringConfigBean.channels
                // A null channel list never forces recurring off.
                closeRecurring = channels != null && channels.contains(ChannelUtils.getChannel(context, "No_Channel"))
            }
        }
        // Auto-renewal starts checked whenever it is not forced off and at least one recurring SKU
        // exists.
        if (!closeRecurring && (skuData.isRecurringMonthSkuEnable() || skuData.isRecurringYearSkuEnable())) {
            recurringCheckBox.isChecked = true
            // With no one-time SKU at all, the checkbox is locked in the checked state.
            if (!skuData.isOneTimeMonthSkuEnable() && !skuData.isOneTimeYearSkuEnable()) {
                recurringCheckBox.isEnabled = false
            }
        } else {
            recurringCheckBox.isChecked = false
            // When no recurring SKU exists, the checkbox is locked unchecked. If recurring was
            // only forced off while recurring SKUs exist, it stays enabled, so the user can still
            // turn it on.
            if (!skuData.isRecurringMonthSkuEnable() && !skuData.isRecurringYearSkuEnable()) {
                recurringCheckBox.isEnabled = false
            }
        }
        // The default is 1. Only a value of 2 selects WeChat Pay, and any other value selects
        // Alipay.
        val paymentMethod = ConfigManager.getInstance().getConfig("prefer_payment_method", 1)
        if (paymentMethod == 2) {
            wechatRadio.isChecked = true
            alipayRadio.isChecked = false
        } else {
            wechatRadio.isChecked = false
            alipayRadio.isChecked = true
        }
        // Only the exact argument value "paymentIntentExtraMontyly", spelled as written, opens on
        // the monthly plan. Anything else, or no arguments, opens on the yearly plan.
        val extra = arguments
        if (extra != null && !TextUtils.isEmpty(extra.getString("paymentMethod"))
                && "paymentIntentExtraMontyly".equals(extra.getString("paymentMethod"))) {
            // The plan selection comes last so that its refresh sees the final checkbox and radio
            // state.
            selectMonthlyPlan()
        } else {
            selectYearlyPlan()
        }
    }
}
