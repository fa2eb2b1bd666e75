/*
 * Declares a single inject method that takes a MagicGalleryActivity.
 */
package com.evernote.android.multishotcamera.magic

interface MagicCameraActivityComponent {
    fun inject(activity: MagicGalleryActivity)
}
