package com.obnevio.privacy

/**
 * Told by [PrivacyDialog] how the user answered the privacy consent dialog.
 */
interface PrivacyDialogCallback {

    /** The user agreed; called after the consent is stored. */
    fun onAgreed()

    /** The user refused; called before the dialog is dismissed. */
    fun onRefused()
}
