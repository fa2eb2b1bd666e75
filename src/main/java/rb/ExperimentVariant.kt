package rb

import com.evernote.android.experiment.ExperimentGroup

/**
 * The groups of the upgrade-interstitial billing experiment: the control shows the single
 * continue button, B shows the condensed monthly/yearly billing picker on the interstitial.
 */
enum class ExperimentVariant(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_CONDENSED_BILLING_PICKER("B_CondensedBillingPicker")
}
