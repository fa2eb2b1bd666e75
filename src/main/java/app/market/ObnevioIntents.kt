/*
 * Builds an Intent that opens another app's paywall when that app is installed at a new enough
 * version, and otherwise opens its store listing or a fallback web page. buildPaywallIntent asks
 * the package manager for the target package and reads its version code. For recent versions it
 * sets a deep link carrying an MD5 hex of the current account's user id and the offer code. Every
 * other path goes through openMarket, which fills the same Intent in place. Every returned Intent
 * has ACTION_VIEW and FLAG_ACTIVITY_NEW_TASK.
 */
package app.market

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.util.AppComponents
import logging.Logger2
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Changes the caller's Intent instead of returning a new one; action and flags stay set even when
 * the data is swapped below.
 */
private fun openMarket(packageName: String, intent: Intent) {
    val uri = Uri.parse("market://details?id=$packageName")
    intent.action = Intent.ACTION_VIEW
    intent.data = uri
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    // 应用市场不可用时改为打开网页
    val context = Evernote.getEvernoteApplicationContext()
    // A null result means no installed activity handles the market scheme, so starting this Intent
    // would throw ActivityNotFoundException; only the data URI is replaced.
    if (intent.resolveActivity(context.packageManager) == null) {
        intent.data = Uri.parse("https://www.notes.example/")
    }
}

fun buildPaywallIntent(offerCode: String): Intent {
    val intent = Intent()
    // getPackageInfo throws when the package is absent, so any exception here counts as not
    // installed.
    val isInstalled = try {
        Evernote.getEvernoteApplication().packageManager.getPackageInfo("com.obnevio", 0)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    if (isInstalled) {
        val pi = Evernote.getEvernoteApplication().packageManager.getPackageInfo("com.obnevio", 0)
        // API 28 and later expose the 64-bit version code; older devices only have the int field,
        // which is widened here.
        val versionCode: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pi.longVersionCode
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pi.longVersionCode
        } else {
            pi.versionCode.toLong()
        }
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "launchYXBj versionCode=$versionCode")
        }
        if (versionCode >= 2022927) {
            val accountManager = AppComponents.accountManager()
            val uid = accountManager.account.userId.toString()
            var md5 = ""
            if (!TextUtils.isEmpty(uid)) {
                try {
                    val messageDigest = MessageDigest.getInstance("MD5")
                    val digest = messageDigest.digest(uid.toByteArray())
                    val builder = StringBuilder()
                    // Each digest byte becomes two lowercase hex digits: masking with 0xff turns
                    // byte -1 into 255, giving ff, and 10 gives a, which is padded to 0a, so 16
                    // bytes yield 32 characters.
                    for (b in digest) {
                        var hex = Integer.toHexString(b.toInt() and 0xff)
                        if (hex.length == 1) {
                            hex = "0$hex"
                        }
                        builder.append(hex)
                    }
                    md5 = builder.toString()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                }
            }
            // If the id string was empty or MD5 was unavailable, uid stays empty; offerCode is
            // inserted as given.
            val url = "obnevio://everapp/paywall?uid=$md5&offer_code=$offerCode&source=evertask"
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            openMarket("com.obnevio", intent)
        }
    } else {
        openMarket("com.obnevio", intent)
    }
    return intent
}
