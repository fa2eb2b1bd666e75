/*
 * Runs the storage permission flow in a screen of its own. onCreate checks or requests the
 * permission, and onRequestPermissionsResult handles the answer. Both paths end in setResult and
 * then finish, with onGranted shared by the already-granted and just-granted cases.
 */
package com.evernote.android.collect.permission

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.obnevio.evertask.R

/**
 * Asks for the storage permission that collect needs to read the device's images. Granted: the
 * result is RESULT_OK, and a screen that only started it (no result wanted) gets the gallery
 * opened with the same entry source. Refused: a short explanation, then RESULT_CANCELED.
 */
class ExplainStoragePermissionActivity : AppCompatActivity() {

    /**
     * Defaults to "drawer_icon" when the starting intent carries no entry source.
     */
    private val entrySource: String
        get() = intent.getStringExtra(EXTRA_ENTRY_SOURCE) ?: "drawer_icon"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissionManager = PermissionManager.getInstance()
        if (permissionManager.hasPermission(Permission.STORAGE)) {
            onGranted()
        } else if (savedInstanceState == null) {
            permissionManager.requestPermission(Permission.STORAGE, this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results of other requests made through this activity are ignored.
        if (requestCode != PermissionManager.REQUEST_CODE) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val result = PermissionManager.getInstance().getPermissionResult(Permission.STORAGE, permissions as Array<String>, grantResults)
        if (result == PermissionManager.Result.GRANTED) {
            onGranted()
        } else {
            // The dialog only explains. OK and back both dismiss it, and the dismiss listener then
            // reports cancelled and closes the screen.
            AlertDialog.Builder(this)
                .setMessage(R.string.permission_explain_storage)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                .show()
        }
    }

    private fun onGranted() {
        setResult(Activity.RESULT_OK)
        // callingActivity is null when this screen was started without asking for a result. Nobody
        // reads RESULT_OK then, so the gallery is opened instead.
        if (callingActivity == null) {
            startActivity(Intent(this, CollectGalleryActivity::class.java).putExtra(EXTRA_ENTRY_SOURCE, entrySource))
        }
        finish()
    }

    companion object {
        const val EXTRA_ENTRY_SOURCE = "EXTRA_ENTRY_SOURCE"
    }
}
