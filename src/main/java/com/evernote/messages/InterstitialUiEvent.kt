package com.evernote.messages

/**
 * What the user did on an upgrade interstitial screen.
 */
sealed class InterstitialUiEvent {
    /** The screen came (back) to the front. */
    object Resumed : InterstitialUiEvent()

    /** The screen is to close; continueWithBasic when the user chose to stay on the free plan. */
    class Close(val continueWithBasic: Boolean = false) : InterstitialUiEvent()

    /** The plan picker is to open. */
    object CancelPickerDialog : InterstitialUiEvent()

    /** The user dismissed the plan picker. */
    object PickerCancelled : InterstitialUiEvent()

    /** A plan was chosen in the picker. */
    class PlanSelected(val monthly: Boolean) : InterstitialUiEvent()

    /** Buy right away (startTrial: through a free trial). */
    class Purchase(val monthly: Boolean, val startTrial: Boolean = false) : InterstitialUiEvent()

    /** A checkout button was tapped. */
    class Checkout(val monthly: Boolean) : InterstitialUiEvent()
}
