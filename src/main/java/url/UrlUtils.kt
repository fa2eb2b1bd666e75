package url

import android.net.Uri

/** Questions about link and image addresses in clipped pages. */
object UrlUtils {

    /** True for an address that can be fetched over the network (http or https). */
    @JvmStatic
    fun isRemote(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val scheme = Uri.parse(url.trim()).scheme ?: return false
        return scheme.equals("http", true) || scheme.equals("https", true)
    }
}
