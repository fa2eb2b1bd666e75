package theme

import android.content.Context
import androidx.annotation.AttrRes
import app.broadcast.getThemeColor
import app.broadcast.resolveResourceId as resolveAttrResourceId

/**
 * Reads values of the current theme: a colour attribute, or the resource an attribute points at.
 */
object ThemeUtils {

    @JvmStatic
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int = context.getThemeColor(attr)

    @JvmStatic
    fun getColor(context: Context, @AttrRes attr: Int): Int = context.getThemeColor(attr)

    @JvmStatic
    fun resolveResourceId(context: Context, @AttrRes attr: Int): Int = context.resolveAttrResourceId(attr)
}
