/*
 * Bottom-anchored dialog for choosing a payment way and confirming a purchase, driven by a
 * TimePaymentViewModel shared with the host activity. onCreate fetches the view model, which
 * onViewCreated then reads. payChannel flows into the radio buttons through PaymentWayObserver and
 * back out of them through PaymentWayCheckListener. selectedSku flows through SkuDetailObserver
 * into the price and description texts, and the purchase button hands the current payment way to
 * the listener set by show.
 */
package com.obnevio.vip.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.obnevio.evertask.R
import com.obnevio.vip.bean.TimeSkuDetail
import com.obnevio.vip.viewmodel.TimePaymentViewModel
import java.util.regex.Pattern
import app.privilege.PayChannel as PaymentWay

/**
 * Dialog for selecting payment methods.
 */
class TimePaymentDialog : DialogFragment() {
    
    interface OnPaymentClickListener {
        fun onClickPayment(payChannel: PaymentWay)
    }
    
    /**
     * Receives the purchase click; it is set by show, and while it is null the purchase button
     * does nothing.
     */
    var listener: OnPaymentClickListener? = null
    
    /**
     * Obtained in onCreate from the activity's ViewModelProvider, so this dialog and the activity
     * share one instance.
     */
    internal lateinit var timePaymentViewModel: TimePaymentViewModel
    
    private var viewCache: HashMap<Int, View?>? = null
    
    // Shows the price and, for recurring SKUs, the renewal description for the selected payment way.
    internal fun updateSkuDetail(detail: TimeSkuDetail?) {
        if (detail == null) {
            return
        }
        val incentive = detail.incentive
        // A channel not yet chosen counts as ALI_PAY, the same default PurchaseClickListener uses.
        val paymentWay = timePaymentViewModel.payChannel.value ?: PaymentWay.ALI_PAY
        val paymentWayName = if (paymentWay == PaymentWay.WX_PAY) {
            context?.getString(R.string.yx_wechat_payment_way) ?: ""
        } else {
            context?.getString(R.string.yx_alipay_payment_way) ?: ""
        }
        val incentiveModel = incentive?.findIncentiveModelByPaymentWay(paymentWay)
        var price: String? = incentive?.getDiscountedPrice(incentiveModel)
        val renewalDate: String
        // A non-empty discounted price takes the incentive model's renewal date first, then the
        // SKU's, then an empty string.
        if (!price.isNullOrEmpty()) {
            renewalDate = incentiveModel?.renewalDate ?: detail.renewalDate ?: ""
        } else {
            // Without a discount, a free trial shows zero in the regular price's currency. "$30"
            // matches and gives "$0", while "$9.99" fails the whole-string match and falls back to
            // the fixed symbol followed by 0.
            price = if (detail.isFreeTrialSku()) {
                // Free trials show the currency symbol of the regular price followed by 0
                val pattern = Pattern.compile("([\uffe5\$])(\\d+)")
                val matcher = pattern.matcher(detail.price ?: "")
                if (matcher.matches()) matcher.group(1) + "0" else "\uffe50"
            } else {
                detail.price
            }
            renewalDate = detail.renewalDate ?: ""
        }
        (findCachedView(R.id.dialog_time_payment_price) as TextView?)?.text = price ?: ""
        // A recurring SKU gets a visible description built from the renewal date, the undiscounted
        // detail.price and the payment way's name. Other SKUs get the description cleared and
        // hidden.
        if (detail.isRecurring) {
            (findCachedView(R.id.dialog_time_payment_description) as TextView?)?.text =
                context?.getString(R.string.dialog_payment_description, renewalDate, detail.price ?: "", paymentWayName) ?: ""
            (findCachedView(R.id.dialog_time_payment_description) as TextView?)?.visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.dialog_time_payment_description) as TextView?)?.text = ""
            (findCachedView(R.id.dialog_time_payment_description) as TextView?)?.visibility = View.GONE
        }
    }
    
    /**
     * A null channel is ignored. Otherwise each button is checked only if it matches, so a value
     * that is neither ALI_PAY nor WX_PAY unchecks both.
     */
    internal fun updatePaymentSelection(payChannel: PaymentWay?) {
        if (payChannel == null) {
            return
        }
        (findCachedView(R.id.time_payment_cb_alipay) as RadioButton?)?.isChecked = payChannel == PaymentWay.ALI_PAY
        (findCachedView(R.id.time_payment_cb_wechat) as RadioButton?)?.isChecked = payChannel == PaymentWay.WX_PAY
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.public_notebook_dialog_style)
        
        runCatching {
            timePaymentViewModel = ViewModelProvider(requireActivity()).get(TimePaymentViewModel::class.java)
        }
        
        arguments?.getString("EXTRA_OFFER_CODE")
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_time_payment, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied so that views of the destroyed hierarchy are not returned for a new one.
        viewCache?.clear()
    }
    
    override fun onStart() {
        super.onStart()
        // The window exists by onStart. Here it is anchored at the bottom, made full width with
        // its height wrapping the content, and set to cancel on a touch outside.
        runCatching {
            val windowAttributes = dialog?.window?.attributes
            windowAttributes?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            windowAttributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            windowAttributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = windowAttributes
            dialog?.setCanceledOnTouchOutside(true)
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        (findCachedView(R.id.dialog_time_payment_btn_close) as ImageView?)?.setOnClickListener(TimePaymentCloseListener(this))
        (findCachedView(R.id.dialog_payment_btn_purchase) as TextView?)?.setOnClickListener(PurchaseClickListener(this))
        
        // The radio buttons are synced before the change listener is attached, so this first sync
        // does not write back to the view model.
        updatePaymentSelection(timePaymentViewModel.payChannel.value)
        
        (findCachedView(R.id.time_payment_rg) as RadioGroup?)?.setOnCheckedChangeListener(PaymentWayCheckListener(this))
        
        // Both observers use the activity as their lifecycle owner. LiveData delivers current
        // values once the owner is active, so existing SKU and channel selections show right away.
        runCatching {
            timePaymentViewModel.selectedSku.observe(requireActivity(), SkuDetailObserver(this))
            timePaymentViewModel.payChannel.observe(requireActivity(), PaymentWayObserver(this))
        }
    }
    
    /**
     * Same lazy cache as in PayResultDialog. A miss searches the fragment's root view, which is
     * null before the view exists, and a null result is stored but searched again next time.
     */
    fun findCachedView(id: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap<Int, View?>()
            viewCache = cache
        }
        var view = cache.get(id)
        if (view == null) {
            val parentView = getView()
            if (parentView == null) {
                return null
            }
            view = parentView.findViewById(id)
            cache[id] = view
        }
        return view
    }
    
    companion object {
        
        /**
         * Builds the dialog, stores the listener on it and puts the offer code under
         * EXTRA_OFFER_CODE, using an empty string for null. It then shows the dialog with the tag
         * TimePaymentDialog.
         */
        @JvmStatic
        fun show(
            activity: FragmentActivity,
            listener: OnPaymentClickListener,
            offerCode: String?
        ) {
            val dialog = TimePaymentDialog()
            dialog.listener = listener
            val arguments = Bundle().apply {
                putString("EXTRA_OFFER_CODE", offerCode ?: "")
            }
            dialog.arguments = arguments
            dialog.show(activity.supportFragmentManager, "TimePaymentDialog")
        }
    }
}
