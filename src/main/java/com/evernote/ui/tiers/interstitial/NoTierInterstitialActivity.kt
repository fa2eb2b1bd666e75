/*
 * Builds the device-limit upgrade screen and switches it between two layouts according to the
 * message state that its view model emits. setupViews fills a list of Premium features and a
 * per-month price label. onCreate then subscribes to the view model's state. A
 * SHOW_INTERSTITIAL_VARIANT state shows the monthly and yearly checkout buttons through
 * setupPrices. A SHOW_INTERSTITIAL state hides them and keeps the single continue and cancel pair.
 * Checkout button clicks go back to the view model as InterstitialUiEvent.Checkout events, and the
 * view model is created on first access by a caching delegate.
 */
package com.evernote.ui.tiers.interstitial

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.evernote.AppPreferences2
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageCard
import com.evernote.messages.InterstitialUiEvent
import com.evernote.util.MemoryUtils
import com.obnevio.evertask.R
import app.auth.ServiceLevel
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Device limit interstitial activity. */
class NoTierInterstitialActivity : InterstitialActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_devices_upgrade_interstitial
    }

    @SuppressLint("InlinedApi", "StringFormatInvalid")
    override fun setupViews() {
        // Each feature row is inflated with attachToRoot false and then added by hand, so it takes
        // the container's layout params without being attached twice.
        val descriptionContainer = findViewById<LinearLayout>(R.id.description_container)
        // The limits shown are always those of PREMIUM, whatever level the current account has.
        val serviceLevel = ServiceLevel.PREMIUM
        val monthlyUploads = AppPreferences2.AccountLimits.formatUploadLimit(serviceLevel)
        // The account limits must hold an entry for PREMIUM, or the !! throws before any row is
        // added.
        val largerNotes = MemoryUtils.formatBytes(AppPreferences2.AccountLimits.getAccountLimits(this).get(serviceLevel)!!.noteSizeMax)
        // The first two rows bold their inserted value through getBoldedString, while the
        // offline-access row is plain text.
        listOf(
                getBoldedString(R.string.no_tiers_monthly_uploads, monthlyUploads),
                getBoldedString(R.string.no_tiers_larger_notes, largerNotes),
                SpannableString(getString(R.string.no_tiers_offline_access))
        ).forEach { text ->
            val feature = layoutInflater.inflate(R.layout.no_tiers_interstitial_feature_item, descriptionContainer, false) as TextView
            feature.text = text
            descriptionContainer.addView(feature)
        }
        val yearlyPerMonthPrice = Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)
        val perMonthPrice = Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)
        // When either price is null, the label is hidden instead of showing a half-filled string.
        if (yearlyPerMonthPrice != null && perMonthPrice != null) {
            val priceText = getString(R.string.no_tiers_month, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice))
            val spannable = SpannableString(priceText)
            // The span bounds come from finding the price inside the formatted text. For example,
            // with priceText "3.33 per month" and price "3.33", priceStart is 0 and priceEnd is 4,
            // so 0..4 is enlarged 1.8x and 4..14 is bolded.
            val priceStart = priceText.indexOf(yearlyPerMonthPrice)
            val priceEnd = priceStart + yearlyPerMonthPrice.length
            spannable.setSpan(RelativeSizeSpan(1.8F), priceStart, priceEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            spannable.setSpan(StyleSpan(Typeface.BOLD), priceEnd, priceText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.price_per_month).apply {
                visibility = View.VISIBLE
                text = spannable
            }
        } else {
            // INVISIBLE keeps the label's space in the layout, so the surrounding views do not
            // shift.
            findViewById<TextView>(R.id.price_per_month).visibility = View.INVISIBLE
        }
        findViewById<Button>(R.id.continue_button).setOnClickListener {
            sendCancelDialogEvent()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            sendCloseEvent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The subscription is held in disposables, and each emitted MessageCard reconfigures the
        // screen by its action. Any other action is ignored here.
        disposables.add(getViewModel().observeState().subscribe { messageCard ->
            when (messageCard.action) {
                MessageCard.MessageAction.SHOW_INTERSTITIAL_VARIANT -> {
                    setupPrices()
                }
                MessageCard.MessageAction.SHOW_INTERSTITIAL -> {
                    // The plain variant hides the simplified button group and the close icon, then
                    // rebinds the continue and cancel handlers that setupViews set.
                    findViewById<Group>(R.id.simplified_button_container).visibility = View.GONE
                    findViewById<ImageView>(R.id.close).visibility = View.INVISIBLE
                    findViewById<Button>(R.id.continue_button).setOnClickListener {
                        sendCancelDialogEvent()
                    }
                    findViewById<TextView>(R.id.cancel).setOnClickListener {
                        sendCloseEvent()
                    }
                }
                else -> Unit
            }
        })
    }

    override fun getViewModel(): ObservableViewModel<MessageCard, InterstitialUiEvent> = viewModel

    /**
     * The prices are read directly in setupViews and setupPrices, so nothing is done when they
     * become ready.
     */
    override fun onPricesReady() {
        // Unneeded
    }

    /**
     * Back first dismisses an open subscription picker. Only when no picker is showing does it
     * close the interstitial.
     */
    override fun onBackPressed() {
        if (subscriptionPickerDialog.isShowing) {
            subscriptionPickerDialog.cancel()
        } else {
            sendCloseEvent()
        }
    }

    private fun setupPrices() {
        findViewById<Group>(R.id.button_container).visibility = View.GONE
        // The savings figure is computed from the monthly and yearly prices and inserted into the
        // savings string.
        findViewById<TextView>(R.id.savings_text).text =
                getString(R.string.simplified_billing_savings,
                        Price.getYearlySavings(monthlyPrice, yearlyPrice))
        findViewById<ImageView>(R.id.close).setOnClickListener { sendCloseEvent() }
        findViewById<Button>(R.id.monthly_continue_button).setupCheckoutButton(
                isMonthly = true,
                label = R.string.simplified_billing_monthly_checkout_button,
                cost = monthlyPrice?.priceString,
                sizeScale = 1.4F
        )
        // The yearly button shows the yearly price expressed per month, not the full yearly
        // amount.
        findViewById<Button>(R.id.yearly_continue_button).setupCheckoutButton(
                isMonthly = false,
                label = R.string.simplified_billing_yearly_checkout_button,
                cost = Price.getPerMonthPriceOfYearlyPrice(yearlyPrice),
                sizeScale = 1.4F
        )
    }

    private fun Button.setupCheckoutButton(isMonthly: Boolean, @StringRes label: Int, cost: String?, sizeScale: Float) {
        // The label string takes the cost as its format argument, so the cost may appear as "null"
        // when it is missing.
        val text = getString(label, cost)
        val spannableText = SpannableString(text).apply {
            // Only the text before the first newline is scaled. For example, "Monthly\n$9.99"
            // enlarges characters 0..7, which is "Monthly".
            setSpan(RelativeSizeSpan(sizeScale), 0, text.indexOf('\n'), Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        setText(spannableText)
        // A click carries isMonthly, so the view model can tell which plan was chosen.
        setOnClickListener { viewModel.accept(InterstitialUiEvent.Checkout(isMonthly)) }
    }

    /**
     * The view model is fetched from ViewModelProvider with viewModelFactory on the first getValue
     * and then cached. Because of the cache, the lifecycle observer is registered only once.
     */
    private val viewModelDelegate = object : ReadOnlyProperty<FragmentActivity, NoTierInterstitialViewModel> {
        private var viewModel: NoTierInterstitialViewModel? = null

        override operator fun getValue(thisRef: FragmentActivity, property: KProperty<*>): NoTierInterstitialViewModel {
            if (viewModel == null) {
                viewModel = ViewModelProvider(thisRef, viewModelFactory)
                        .get(NoTierInterstitialViewModel::class.java)
                        .also { thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it)) }
            }
            return viewModel!!
        }
    }

    /** View model for the interstitial. */
    private val viewModel by viewModelDelegate
}
