/*
 * Forwards an SSO login result broadcast to YxSsoLoginUtil.callBack, but only when its
 * RESULT_PACKAGE extra matches this app's package.
 */
package com.obnevio.ssologin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class YxSsoLoginReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val toPackage = intent?.getStringExtra("RESULT_PACKAGE") ?: ""
        if (toPackage == context?.packageName) {
            // A missing extra or a null intent yields code 2, the same code registerReceiver
            // reports on failure.
            val resultCode = intent?.getIntExtra("RESULT_CODE", 2) ?: 2
            val data = intent?.getStringExtra("RESULT_DATA") ?: ""
            YxSsoLoginUtil.callBack?.callback(data, resultCode)
        }
    }
}
