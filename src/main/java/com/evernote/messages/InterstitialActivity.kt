/*
 * Base screen for interstitial subscription offers. Subclasses supply the view model, layout and
 * views. This class reads the offer code and prices, wires up a billing fragment and a
 * subscription picker dialog, and maps view-model actions to finishing, showing or cancelling the
 * dialog, or purchasing. UI input goes into the view model as InterstitialUiEvent values and comes
 * back as MessageCard actions. Every Rx subscription is held in one CompositeDisposable that is
 * released in onDestroy.
 */
package com.evernote.messages

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.billing.BillingFragmentInterface
import com.evernote.billing.BillingUtil
import com.evernote.billing.prices.Price
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.tiers.SubscriptionPickerDialog
import com.obnevio.evertask.R
import services.ServiceLocator as Components
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import app.auth.ServiceLevel

abstract class InterstitialActivity : BetterFragmentActivity() {

    lateinit var viewModelFactory: ViewModelProvider.Factory
        @Inject set

    lateinit var offerCode: String
        @Inject set

    protected var monthlyPrice: Price? = null
    protected var yearlyPrice: Price? = null
    private var billingFragment: BillingFragmentInterface? = null
    protected lateinit var subscriptionPickerDialog: SubscriptionPickerDialog
    protected val disposables = CompositeDisposable()

    protected abstract fun getViewModel(): ObservableViewModel<MessageCard, InterstitialUiEvent>
    protected abstract fun getLayoutId(): Int
    protected abstract fun setupViews()
    protected abstract fun onPricesReady()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to finish here, before offerCode is used in the billing fragment lookup
        // below; the builder is handed this activity before build().
        val injectorBuilder = Components.getComponent(this, InterstitialComponent::class.java).getInjectorBuilder()
        injectorBuilder.activity(this)
        injectorBuilder.build().inject(this)

        // Uses the same extra keys that createIntent writes. Either price may be null and then
        // stays null until a price event arrives.
        monthlyPrice = intent.getSerializableExtra("MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA") as Price?
        yearlyPrice = intent.getSerializableExtra("YEARLY_PRICE_INTENT_EXTRA") as Price?

        setContentView(getLayoutId())
        setupViews()

        // Built up front so the lateinit dialog exists for state actions and onDestroy even if no
        // billing fragment or no prices ever arrive; it may start with null prices.
        createSubscriptionPickerDialog()
        billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, account, offerCode)
        if (billingFragment != null) {
            disposables.add(
                billingFragment!!
                    .observePriceEvents()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        monthlyPrice = result["premium_1mon"]
                        yearlyPrice = result["premium_1year"]
                        // Each event overwrites both fields. The dialog is rebuilt and
                        // onPricesReady called only when both keys are present, so an event with
                        // just premium_1mon leaves yearlyPrice null and the old dialog in place.
                        if (monthlyPrice != null && yearlyPrice != null) {
                            createSubscriptionPickerDialog()
                            onPricesReady()
                        }
                    }
            )
        }

        disposables.add(getViewModel().observeState().subscribe { action ->
            when (action.action) {
                MessageCard.MessageAction.CLOSE_INTERSTITIAL -> finish()
                MessageCard.MessageAction.SHOW_DIALOG -> subscriptionPickerDialog.show()
                MessageCard.MessageAction.CLOSE_DIALOG -> subscriptionPickerDialog.cancel()
                MessageCard.MessageAction.PURCHASE -> {
                    // A null subscriptionInfo passes a null sku to the billing fragment.
                    billingFragment?.purchaseItem(action.subscriptionInfo?.sku, this)
                }
                else -> {
                }
            }
        })
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * The view model receives Resumed before the superclass resume runs.
     */
    override fun onResume() {
        getViewModel().accept(InterstitialUiEvent.Resumed)
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        billingFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        disposables.dispose()
        subscriptionPickerDialog.cancel()
        super.onDestroy()
    }

    protected fun sendCancelDialogEvent() {
        getViewModel().accept(InterstitialUiEvent.CancelPickerDialog)
    }

    protected fun sendCloseEvent() {
        getViewModel().accept(InterstitialUiEvent.Close())
    }

    private fun createSubscriptionPickerDialog() {
        // Inside apply, this is the new dialog and this@InterstitialActivity is the activity. The
        // cancel listener reports PickerCancelled whenever the dialog is cancelled, including
        // through the callback's onCancelled.
        subscriptionPickerDialog = SubscriptionPickerDialog(this, ServiceLevel.PREMIUM, monthlyPrice, yearlyPrice).apply {
            setSubscriptionPickerListener(SubscriptionPickerCallback(
                this,
                this@InterstitialActivity
            ))
            setOnCancelListener { getViewModel().accept(InterstitialUiEvent.PickerCancelled) }
            setBillingCycleTitle(getString(R.string.device_limit_subscription_picker_dialog_copy))
        }
    }

    /**
     * Formats the string with formatArg and bolds the first place the argument text appears in the
     * result. For example, "Save $5 now" with "$5" bolds characters 5 to 7.
     */
    protected fun getBoldedString(@StringRes resId: Int, formatArg: String): SpannableString {
        val spannable = SpannableString(getString(resId, formatArg))
        val loadingPostfixIndex = spannable.indexOf(formatArg)

        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            loadingPostfixIndex,
            loadingPostfixIndex + formatArg.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannable
    }

    companion object {
        fun createIntent(
            context: Context,
            cls: Class<*>,
            offerCode: String,
            monthlyPrice: Price?,
            yearlyPrice: Price?
        ): Intent {
            val intent = Intent(context, cls)
            intent.putExtra("OFFER_CODE_INTENT_EXTRA", offerCode)
            intent.putExtra("MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA", monthlyPrice)
            intent.putExtra("YEARLY_PRICE_INTENT_EXTRA", yearlyPrice)
            return intent
        }
    }

    /**
     * dismiss() does not fire the dialog's cancel listener, so a chosen plan sends only
     * PlanSelected, while onCancelled goes through cancel() and so triggers PickerCancelled.
     */
    private class SubscriptionPickerCallback(
        private val dialog: SubscriptionPickerDialog,
        private val activity: InterstitialActivity
    ) : SubscriptionPickerDialog.SubscriptionPickerListener {

        override fun onPlanSelected(selectedPrice: Price, announcementOnly: Boolean) {
            dialog.dismiss()
            activity.getViewModel().accept(InterstitialUiEvent.PlanSelected(announcementOnly))
        }

        override fun onCancelled() {
            dialog.cancel()
        }
    }
}
