/*
 * Drives an SSO login through another installed app: it checks that the app is installed and
 * declares SSO support, registers a receiver for the result broadcast, then launches the login
 * activity with this app's name, description, key and icon. Results reach the shared callBack
 * field through YxSsoLoginReceiver, so callBack should be set before registerReceiver and
 * getYxCode are called. It also offers a simple two-button dialog.
 */
package com.obnevio.ssologin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object YxSsoLoginUtil {

    /**
     * Held so unregisterReceiver can remove the same instance, and a second registerReceiver call
     * overwrites this reference.
     */
    private var receiver: YxSsoLoginReceiver? = null

    /**
     * Read by the receiver on each result, and while it is null, results are dropped without
     * notice.
     */
    var callBack: YxSsoCallback? = null

    /**
     * getPackageInfo throws when the package is absent, so any exception here means not installed.
     */
    fun isYxbjAppInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo("com.obnevio", 0)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Support is true only if the other app's resources declare a bool named support_sso_login,
     * and getIdentifier returns 0 when no such resource exists.
     */
    fun isYxbjAppSupport(context: Context): Boolean {
        return try {
            if (!isYxbjAppInstalled(context)) {
                false
            } else {
                val yxbjContext = context.createPackageContext("com.obnevio", Context.CONTEXT_IGNORE_SECURITY)
                yxbjContext.resources.getIdentifier("support_sso_login", "bool", yxbjContext.packageName) > 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * If registration throws, the callback immediately gets an empty data string and code 2.
     */
    fun registerReceiver(context: Context) {
        runCatching {
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.obnevio.broadcast_action.sso_login_result")
            receiver = YxSsoLoginReceiver()
            context.registerReceiver(receiver, intentFilter)
        }.onFailure {
            callBack?.callback("", 2)
        }
    }

    /**
     * Exceptions are swallowed, and receiver is cleared only when unregistering succeeds or when
     * it was already null.
     */
    fun unregisterReceiver(context: Context) {
        runCatching {
            if (receiver != null) {
                context.unregisterReceiver(receiver)
            }
            receiver = null
        }
    }

    /**
     * Returns true when startActivity did not throw, not when the login succeeded, because the
     * real result arrives later through the broadcast.
     */
    fun getYxCode(context: Activity, consumerKey: String,
                  appName: String, appDesc: String, authIcon: Int): Boolean {
        return runCatching {
            val intent = Intent("com.obnevio.action.SSO_LOGIN", Uri.parse("obnevio://ssologin"))
            intent.putExtra("appName", appName)
            intent.putExtra("appDesc", appDesc)
            intent.putExtra("consumerKey", consumerKey)
            intent.putExtra("appIntent", context.intent)
            val bitmap = BitmapFactory.decodeResource(context.resources, authIcon)
            if (bitmap != null) {
                val bundle = Bundle()
                // The icon travels as a binder whose getBitmap returns the decoded bitmap, and it
                // is left out when authIcon does not decode.
                val transportBitmap = object : ITransportBitmap.Stub() {
                    override fun getBitmap(): Bitmap {
                        return bitmap
                    }
                }
                bundle.putBinder("appIcon", transportBitmap)
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }.isSuccess
    }

    /**
     * Does nothing for null or empty names, and errors from opening the chooser are ignored.
     */
    private fun launchWebToDownloadApp(context: Context, packageName: String?) {
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        try {
            val url = "https://a.app.qq.com/o/simple.jsp?pkgname=$packageName"
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val content_url = Uri.parse(url)
            intent.data = content_url
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
        } catch (e: Exception) {
        }
    }

    /**
     * Both buttons only dismiss the dialog.
     */
    fun showUpgradeDialog(context: Context, @StringRes positiveButtonText: Int,
                          @StringRes navicateButtonText: Int, @StringRes contentText: Int) {

        AlertDialog.Builder(context).setMessage(contentText)
                .setPositiveButton(positiveButtonText) { dialog, _ ->
                    dialog.dismiss()
                }
                .setNegativeButton(navicateButtonText) { dialog, _ ->
                    dialog.dismiss()
                }.create().show()
    }
}
