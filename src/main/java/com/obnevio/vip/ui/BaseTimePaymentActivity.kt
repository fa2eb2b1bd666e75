/*
 * Runs the purchase of a time-based plan: a click creates an order from the view model's selected
 * SKU, tier data and pay type, then turns the order number into a third-party pay request, routed
 * by the returned order's pay type to Alipay, WeChat, the Alipay sign flow or balance pay.
 * WalletPayment reports back through the PayListener methods, which record an order status, hide
 * the loading dialog and show a result dialog or toast. reTry polls the order status through
 * mHandler, and every status change clears those pending polls and the query count. onCreate must
 * set viewModel and offerCode before any payment click.
 */
package com.obnevio.vip.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.payment.PaymentErrorToaster
import app.privilege.PayChannel
import app.servicelevel.TimeServiceLevelManager
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.utils.JsonHelper
import com.obnevio.vip.bean.TimeSkuDetail
import com.obnevio.vip.bean.TimeTierData
import com.obnevio.vip.ui.dialog.PayResultDialog
import com.obnevio.vip.ui.dialog.TimePaymentDialog
import com.obnevio.vip.viewmodel.TimePaymentViewModel
import com.obnevio.wallet.WalletPayment
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.PayInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger2
import extensions.mustGetOfferCode
import org.json.JSONObject
import payment.PayType

abstract class BaseTimePaymentActivity : EvernoteFragmentActivity(),
    TimePaymentDialog.OnPaymentClickListener, WalletPayment.PayListener {

    companion object {
        const val ORDER_STATUS_UNKNOWN = 0
        const val ORDER_STATUS_CANCEL = 1
        const val ORDER_STATUS_FAILED = 2
        const val ORDER_STATUS_SUC = 3
    }

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel : TimePaymentViewModel

    /**
     * Read from the launch intent and passed to every createOrder, createThirdPartyOrder and
     * checkOrderStatus call.
     */
    var offerCode: String? = null

    /**
     * Set by setOrderStatus on each outcome; reTry sets it back to unknown directly.
     */
    private var orderStatus = ORDER_STATUS_UNKNOWN

    /**
     * Counts the status checks that reTry has posted and that have run since the last reset; it is
     * compared with WalletPayment's maxRetries.
     */
    private var maxQueryTimes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(TimePaymentViewModel::class.java)
        offerCode = getIntent().mustGetOfferCode()
        requestForData()
    }

    open fun requestForData() {
        viewModel.loadPaymentData(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Either a cancelled result or this request code asks WalletPayment to check the order
        // status for offerCode.
        if (resultCode == RESULT_CANCELED || requestCode == 0x3ee) {
            WalletPayment.getInstance().checkOrderStatus(offerCode)
        }
    }

    override fun onClickPayment(paymentWay: PayChannel) {
        // Drops polls posted by reTry for an earlier attempt, so they cannot run during the new
        // order.
        mHandler.removeCallbacksAndMessages(null)
        setOrderStatus(ORDER_STATUS_UNKNOWN)
        // The pay way was chosen in the payment dialog, after the plan: the pay type follows it.
        viewModel.updatePayType()
        // Registered before the order is created, so this order's outcome reaches onPayed,
        // onFailed, onCancel and reTry.
        WalletPayment.getInstance().setPayListener(this)
        // 6827 is the id of the loading dialog
        betterShowDialog(6827)
        // For a free-trial SKU the redemption code is null, the next argument is "3" and the pay
        // type is sent as a string. For any other SKU the redemption code, or "", is sent and the
        // last two are null.
        WalletPayment.getInstance().createOrder(
            viewModel.selectedSku.value?.skuCode ?: "",
            offerCode,
            if (viewModel.selectedSku.value?.isFreeTrialSku() == true) null else viewModel.tierData.value?.redemptionCode ?: "",
            null,
            null,
            if (viewModel.selectedSku.value?.isFreeTrialSku() == true) "3" else null,
            if (viewModel.selectedSku.value?.isFreeTrialSku() == true) {
                viewModel.payType.value?.toString() ?: PayType.ALIPAY_APP.payType().toString()
            } else {
                null
            },
            object : WalletPayment.CreateOrderCallback {
                override fun onFailure() {
                    betterRemoveDialog(6827)
                }

                override fun onSuccess(orderResult: OrderResult) {
                    // An existing free-trial order counts as paid: the success dialog shows and no
                    // payment is started.
                    if ("FREE_TRIAL_ORDER_EXISTED" == orderResult.code) {
                        betterRemoveDialog(6827)
                        onPayed(null)
                    } else {
                        // An empty order number fails through onFailed(""). A null one reaches
                        // placeThirdPartyOrder as "", which only hides the loading dialog.
                        if (orderResult.order?.orderNumber?.isEmpty() == true) {
                            onFailed("")
                            return
                        }
                        placeThirdPartyOrder(orderResult.order?.orderNumber.let { it ?: ""})
                    }
                }

            })
    }

    private fun setOrderStatus(orderStatus: Int) {
        this.orderStatus = orderStatus
        mHandler.removeCallbacksAndMessages(null)
        maxQueryTimes = 0
    }

    private fun placeThirdPartyOrder(orderNumber: String?) {
        if (orderNumber.isNullOrEmpty()) {
            betterRemoveDialog(6827)
            return
        }
        // Falls back to the Alipay app pay type when the view model holds none.
        val payType = viewModel.payType.value ?: PayType.ALIPAY_APP.payType()
        WalletPayment.getInstance().createThirdPartyOrder(
            orderNumber, offerCode, payType,
            object : WalletPayment.ThirdPartyOrderCallback {
                override fun onFailure() {
                    betterRemoveDialog(6827)
                    showPayFailDialog()
                }

                override fun onSuccess(orderWithPayInfo: OrderWithPayInfo?) {
                    if (orderWithPayInfo == null) {
                        onFailure()
                        return
                    }
                    // Only the Alipay app path hides the loading dialog here; the other paths keep
                    // it until a listener callback removes it.
                    if (payType == PayType.ALIPAY_APP.payType()) {
                        betterRemoveDialog(6827)
                    }
                    try {
                        // Routes on the pay type of the returned order, not on the payType
                        // requested above.
                        when (orderWithPayInfo.order?.payType) {
                            PayType.ALIPAY_APP -> {
                                if (orderWithPayInfo.payInfo == null) {
                                    onFailure()
                                } else {
                                    WalletPayment.getInstance().payWithAlipay(
                                        this@BaseTimePaymentActivity,
                                        JSONObject(orderWithPayInfo.payInfo)
                                    )
                                }
                            }

                            PayType.WXPAY_APP -> {
                                // The WeChat pay info is parsed from JSON into PayInfo; a null
                                // result counts as a failure.
                                val payInfo = JsonHelper.fromJson<PayInfo>(
                                    orderWithPayInfo.payInfo,
                                    PayInfo::class.java
                                )
                                if (payInfo == null) {
                                    onFailure()
                                } else {
                                    WalletPayment.getInstance().payWithWechat(
                                        this@BaseTimePaymentActivity,
                                        payInfo
                                    )
                                }
                            }

                            // These three share the Alipay app flow. There is no null check on
                            // payInfo here, so any exception from building the JSONObject falls to
                            // the catch below.
                            PayType.ALIPAY_APP_RECURRING,
                            PayType.FREE_WITH_ALIPAY_SIGN,
                            PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN -> {
                                WalletPayment.getInstance().payWithAlipayApp(
                                    this@BaseTimePaymentActivity,
                                    JSONObject(orderWithPayInfo.payInfo)
                                )
                            }

                            PayType.BALANCE_NON_ITUNES -> WalletPayment.getInstance().payByBalance(orderNumber)
                            else -> onFailure()
                        }
                    } catch (exception: Throwable) {
                        if (Logger2.isLoggable(6, null)) {
                            Logger2.log(6, null, null, "placeThirdPartyOrder error:$exception")
                        }
                        onFailure()
                    }
                }

            })
    }

    /**
     * Clears polling and the loading dialog first. The fail dialog shows only if
     * PaymentErrorToaster did not handle errCode.
     */
    override fun onFailed(errCode: String?) {
        setOrderStatus(ORDER_STATUS_FAILED)
        betterRemoveDialog(6827)
        if (PaymentErrorToaster.showPaymentError(errCode)) return
        showPayFailDialog()
    }

    private fun showPayFailDialog() {
        PayResultDialog.PayResultParams().apply {
            logoRes = R.drawable.logo_pay_result_failure
            title = getString(R.string.pay_result_failure_title)
            description = getString(R.string.pay_result_failure_desc)
            actionText = getString(R.string.pay_result_failure_action)
            backgroundRes = R.drawable.background_pay_failure
            textColor = Color.parseColor("#00C777")
            // Retrying re-runs the whole flow with the view model's pay channel, or ALI_PAY when
            // it has none.
            action = {
                onClickPayment(viewModel.payChannel.value ?: PayChannel.ALI_PAY)
            }
        }.also {
            PayResultDialog(it)
                .show(supportFragmentManager, "PayResultDialog")
        }
    }

    override fun onPayed(order: Order?) {
        setOrderStatus(ORDER_STATUS_SUC)
        betterRemoveDialog(6827)
        // refresh the user's service level after a short delay
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the refresh is dropped if the activity is destroyed
            // within those 500 ms.
            delay(500)
            TimeServiceLevelManager.refreshUserInfo()
        }
        Tracker.trackEvent(
            "upgrade_peanuts",
            "upgrade_success_peanuts",
            "",
            null
        )
        showPaySuccessDialog()
    }

    private fun showPaySuccessDialog() {
        PayResultDialog.PayResultParams().apply {
            logoRes = R.drawable.logo_pay_result_success
            title = getString(R.string.pay_result_success_title)
            description = getString(R.string.pay_result_success_desc)
            actionText = getString(R.string.pay_result_success_action)
            backgroundRes = R.drawable.background_pay_success
            textColor = Color.parseColor("#ffffff")
            // Closing the success dialog finishes the activity and refreshes the user info a
            // second time.
            action = {
                this@BaseTimePaymentActivity.finish()
                TimeServiceLevelManager.refreshUserInfo()
            }
        }.also {
            PayResultDialog(it)
                .show(supportFragmentManager, "PayResultDialog")
        }
    }

    override fun onCancel() {
        setOrderStatus(ORDER_STATUS_CANCEL)
        betterRemoveDialog(6827)
        ToastUtils.showShortMessage(R.string.yx_payment_cancelled)
    }

    /**
     * Sets the status directly instead of through setOrderStatus, so maxQueryTimes keeps counting
     * across calls. With maxRetries 3, calls one to three each post a check one second later. The
     * fourth call sees 3 >= 3, hides the loading dialog, resets the count and shows the fail
     * dialog.
     */
    override fun reTry() {
        orderStatus = ORDER_STATUS_UNKNOWN
        mHandler.removeCallbacksAndMessages(null)
        if (maxQueryTimes >= WalletPayment.getInstance().maxRetries) {
            betterRemoveDialog(6827)
            maxQueryTimes = 0
            showPayFailDialog()
        } else {
            // The count rises only when the posted check runs, so a check removed before it runs
            // does not count.
            mHandler.postDelayed({
                WalletPayment.getInstance().checkOrderStatus(offerCode)
                maxQueryTimes++
            },1000)
        }
    }
}
