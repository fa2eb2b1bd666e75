/*
 * Shows the free trial interstitial: a list of feature lines, a start-trial button, a close button
 * and, outside the control group, a continue-with-basic button. Clicks become InterstitialUiEvent
 * values passed to a FreeTrialInterstitialViewModel, which the base activity reaches through
 * getViewModel. Once prices are known, billing experiment flags choose which price line, if any,
 * is shown. The same flags decide whether starting the trial opens the subscription picker or
 * sends a purchase event.
 */
package com.evernote.messages.freetrial

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.evernote.AppPreferences2
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.client.gtm.tests.BillingPresentationExperiment
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialUiEvent
import com.evernote.util.DisplayUtil
import com.obnevio.evertask.R
import app.auth.ServiceLevel
import kotlinx.android.synthetic.main.free_trials_modal_layout.*
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FreeTrialInterstitialActivity : InterstitialActivity() {
    // created lazily and bound to the activity lifecycle on first access; its JVM getter is renamed
    // so it does not clash with getViewModel() below
    @get:JvmName("getFreeTrialViewModel")
    private val viewModel: FreeTrialInterstitialViewModel by object : ReadOnlyProperty<FragmentActivity, FreeTrialInterstitialViewModel> {
        // Holds the model after the first lookup, so the lifecycle observer is added only once per
        // activity instance.
        private var cachedModel: FreeTrialInterstitialViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FreeTrialInterstitialViewModel {
            if (cachedModel == null) {
                cachedModel = ViewModelProvider(thisRef, viewModelFactory).get(FreeTrialInterstitialViewModel::class.java).also {
                    thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it))
                }
            }
            return cachedModel!!
        }
    }

    override fun getViewModel() = viewModel

    override fun getLayoutId() = R.layout.free_trials_modal_layout

    override fun setupViews() {
        val bolded7Days = getString(R.string.free_7_days)
        // Four feature lines; the last embeds the 7-day phrase in bold through getBoldedString.
        val items = listOf(getString(R.string.sync_devices),
                getString(R.string.upload_limit, AppPreferences2.AccountLimits.formatUploadLimit(ServiceLevel.PREMIUM)),
                getString(R.string.access_notebooks_offline),
                getBoldedString(R.string.try_free_trial, bolded7Days))

        val container = findViewById<LinearLayout>(R.id.feature_list)
        val inflater = LayoutInflater.from(this)
        items.forEach {
            // Inflated with the container as parent for layout params but not attached, then added
            // explicitly so lines are appended in list order.
            val item = inflater.inflate(R.layout.free_trials_feature_item, container, false) as TextView
            item.text = it
            container.addView(item)
        }

        start_free_trial_button.setOnClickListener { onStartTrialClicked() }
        close.setOnClickListener { sendCloseEvent() }
        // Control-group users never see the continue-with-basic button; for others it sends a
        // Close event whose argument is true.
        if (!FreeTrialPlacementWithBasicExperiment.isControl()) {
            continue_with_basic.apply {
                setOnClickListener { viewModel.accept(InterstitialUiEvent.Close(true)) }
                visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are kept in portrait, following the sensor; tablets keep the default orientation.
        if (!DisplayUtil.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    override fun onPricesReady() {
        // showMonthly is checked first, so if both flags were true the monthly line wins; the
        // annual-and-monthly case leaves price_info as the layout set it.
        when {
            BillingPresentationExperiment.showMonthly() -> {
                price_info.visibility = View.VISIBLE
                price_info.text = getString(R.string.per_month_longer, monthlyPrice?.priceString)
            }
            BillingPresentationExperiment.showAnnualAndMonthly() -> {
                // no-op
            }
            else -> {
                price_info.visibility = View.VISIBLE
                // By default the yearly price is shown per month, as derived by
                // Price.getPerMonthPriceOfYearlyPrice.
                price_info.text = getString(R.string.monthly_billed_annualy, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice))
            }
        }
    }

    fun onStartTrialClicked() {
        when {
            // With both billing options offered, the picker dialog gets a post-trial title before
            // sendCancelDialogEvent; otherwise a Purchase is sent whose first argument is whether
            // the monthly option is shown.
            BillingPresentationExperiment.showAnnualAndMonthly() -> {
                subscriptionPickerDialog.setBillingCycleTitle(R.string.select_billing_after_trial)
                sendCancelDialogEvent()
            }
            else -> viewModel.accept(InterstitialUiEvent.Purchase(BillingPresentationExperiment.showMonthly(), true))
        }
    }
}
