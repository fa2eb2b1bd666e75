package com.evernote.ui.pinlock

/**
 * Entry point of the application component for the fingerprint unlock of the PIN screen.
 */
interface FingerprintFragmentComponent
