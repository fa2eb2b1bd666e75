/*
 * Maps each font family and style either to a bundled font resource or to a system family name,
 * read from a string resource and paired with a Typeface style. The Typeface is loaded on first
 * use. getTypeface caches the result per enum constant, so later calls ignore the context they are
 * given. A failure while loading is logged and replaced with Typeface.DEFAULT, which is then
 * cached as well.
 */
package com.evernote.android.font

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.obnevio.evertask.R
import logging.Logger2 as Logger
/**
 * -1 marks an unset resource. Each entry sets exactly one of fontRes and stringFontRes, and style
 * only takes effect on the stringFontRes path.
 */
enum class FontFamily(
        private val fontRes: Int = -1,
        private val stringFontRes: Int = -1,
        private val style: Int = Typeface.NORMAL
) {

    PUCK(fontRes = R.font.evernote_puck_regular),
    PUCK_LIGHT(fontRes = R.font.evernote_puck_light),

    ROBOTO_REGULAR(stringFontRes = R.string.roboto_regular, style = Typeface.NORMAL),
    ROBOTO_ITALIC(stringFontRes = R.string.roboto_regular, style = Typeface.ITALIC),
    ROBOTO_BOLD(stringFontRes = R.string.roboto_regular, style = Typeface.BOLD),
    ROBOTO_BOLD_ITALIC(stringFontRes = R.string.roboto_regular, style = Typeface.BOLD_ITALIC),

    ROBOTO_LIGHT(stringFontRes = R.string.roboto_light, style = Typeface.NORMAL),
    ROBOTO_LIGHT_ITALIC(stringFontRes = R.string.roboto_light, style = Typeface.ITALIC),

    ROBOTO_THIN(stringFontRes = R.string.roboto_thin, style = Typeface.NORMAL),
    ROBOTO_THIN_ITALIC(stringFontRes = R.string.roboto_thin, style = Typeface.ITALIC),

    ROBOTO_CONDENSED(stringFontRes = R.string.roboto_condensed, style = Typeface.NORMAL),
    ROBOTO_CONDENSED_ITALIC(stringFontRes = R.string.roboto_condensed, style = Typeface.ITALIC),
    ROBOTO_CONDENSED_BOLD(stringFontRes = R.string.roboto_condensed, style = Typeface.BOLD),
    ROBOTO_CONDENSED_BOLD_ITALIC(stringFontRes = R.string.roboto_condensed, style = Typeface.BOLD_ITALIC),

    ROBOTO_BLACK(stringFontRes = R.string.roboto_black, style = Typeface.NORMAL),
    ROBOTO_BLACK_ITALIC(stringFontRes = R.string.roboto_black, style = Typeface.ITALIC),

    ROBOTO_MEDIUM(stringFontRes = R.string.roboto_medium, style = Typeface.NORMAL),
    ROBOTO_MEDIUM_ITALIC(stringFontRes = R.string.roboto_medium, style = Typeface.ITALIC);

    /**
     * Set by the first getTypeface call on this constant and reused for every later call.
     */
    private lateinit var typeface: Typeface

    fun getTypeface(context: Context): Typeface {
        if (!::typeface.isInitialized) {
            synchronized(this) {
                // Example: ROBOTO_BOLD has fontRes -1, so it goes to Typeface.create with the
                // roboto_regular string and Typeface.BOLD. PUCK instead loads its bundled font.
                typeface = try {
                    if (fontRes >= 0) {
                        ResourcesCompat.getFont(context, fontRes)
                        // Fall back to the default typeface when the font can't be loaded
                                ?: Typeface.DEFAULT
                    } else {
                        Typeface.create(context.getString(stringFontRes), style)
                    }
                } catch (e: Throwable) {
                    Logger.e(e)
                    Typeface.DEFAULT

                }
            }
        }
        return typeface
    }

}
