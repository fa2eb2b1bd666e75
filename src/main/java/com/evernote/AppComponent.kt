package com.evernote

import files.FileUriProvider

/**
 * Entry point of the application component for the screens that share app files with other apps
 * (for example the gallery's "share" action): `ServiceLocator.get(owner, AppComponent::class.java)`.
 */
interface AppComponent {
    /** Turns app files into content uris other apps may read (the app's FileProvider authority). */
    fun fileUriProvider(): FileUriProvider
}
