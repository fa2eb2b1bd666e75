package com.evernote.android.multishotcamera.magic

/**
 * Implemented by the application component: makes the component that injects the camera gallery.
 */
interface MagicCameraComponentCreator {
    fun plusMagicCameraActivityComponent(): MagicCameraActivityComponent
}
