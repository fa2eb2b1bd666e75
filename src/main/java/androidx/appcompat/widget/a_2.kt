package androidx.appcompat.widget

import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import com.evernote.client.SyncService
import com.obnevio.library.ImageType
import java.util.regex.Pattern

/**
 * Shared helpers that app code calls under this name: sync requests, SQL string escaping, small
 * arithmetic, string building, pattern matching, and image types kept as ints.
 */
@Suppress("ClassName")
object a_2 {

    /**
     * Base URL of the service the app talks to: the signed-in account's service host, or the
     * bootstrap host when no one is signed in (scheme included, no trailing slash).
     */
    @JvmStatic
    fun serviceBaseUrl(): String {
        val account = com.evernote.util.AppComponents.accountManager().account
        val host: String? = if (account.isLoggedIn) account.info().getServiceHost()
        else com.evernote.ui.helper.BootstrapManager.getInstance().getServiceHost()
        return com.evernote.client.EvernoteService.getServiceScheme() + (host ?: "")
    }

    /** Starts a sync; the reason is [reason] followed by the caller's class name. */
    @JvmStatic
    fun startSync(caller: Class<*>, reason: StringBuilder, context: Context, options: SyncService.SyncOptions?) {
        reason.append(caller.name)
        SyncService.startSync(context, options, reason.toString())
    }

    /** Appends [value] as an escaped SQL string literal and returns the whole text. */
    @JvmStatic
    fun appendEscapedSql(value: String?, builder: StringBuilder): String {
        DatabaseUtils.appendEscapedSQLString(builder, value)
        return builder.toString()
    }

    @JvmStatic
    fun actionIntent(action: String?): Intent = Intent(action)

    /** (a - b) / c + d, in whole numbers. */
    @JvmStatic
    fun l(a: Int, b: Int, c: Int, d: Int): Int = (a - b) / c + d

    /** A builder holding the three values. */
    @JvmStatic
    fun builderOf(a: Any?, b: Any?, c: Any?): StringBuilder = StringBuilder().append(a).append(b).append(c)

    /** Whether the whole [text] matches [regex]. */
    @JvmStatic
    fun matchesWhole(regex: String, text: CharSequence?): Boolean = text != null && Pattern.matches(regex, text)

    /** The layout modes of the super note view, as int values 1..3. */
    @JvmStatic
    fun layoutModes(): IntArray = IntArray(3) { it + 1 }

    /** The promo URL responses, as int values 1..3, indexed by ordinal. */
    @JvmStatic
    fun promoUrlResponses(): IntArray = IntArray(3) { it + 1 }

    /** The image types as int values 1..n (see [imageExtension]). */
    @JvmStatic
    fun imageTypes(): IntArray = IntArray(ImageType.values().size) { it + 1 }

    /** The file extension of the image type kept as [type]. */
    @JvmStatic
    fun imageExtension(type: Int): String = ImageType.values()[type - 1].extension
}
