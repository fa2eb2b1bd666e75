package com.evernote.client.gtm.tests

import com.evernote.util.MultiShotCameraService

/**
 * The split-test part of the app component (the app component extends it).
 */
interface GtmTestsComponent {
    /** Gives the camera service the split-test config it reads the LinkedIn group from. */
    fun inject(service: MultiShotCameraService)
}
