/*
 * Formats plural-aware strings through PlurrImpl, set up from the language of the context's first
 * configured locale. The resource-id overloads load the template string and delegate to the string
 * overloads. These in turn pass named values to plurr either as a map or as name and value pairs.
 * When plurr throws, the error is logged if logging is enabled and the raw template is returned
 * unchanged.
 */
package com.evernote.android.plurals

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.core.os.ConfigurationCompat
import java.util.Locale
import logging.Logger2 as Logger
/**
 * use by android specific code.
 * */
@Suppress("NAME_SHADOWING")
class PluralFormatter internal constructor(private val context: Context) {

    @VisibleForTesting
    var locale: Locale
    private val plurr: PlurrImpl

    init {
        // Falls back to the JVM default locale when the configuration lists no locale.
        locale = ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: Locale.getDefault()
        // Only the language code is passed, so region variants share the same plural rules.
        plurr = PlurrImpl(locale.language)
    }

    /**
     * Each resource overload resolves the template once, then passes its names and values in order
     * to the vararg string overload.
     */
    fun format(@StringRes template: Int, name: String, value: String): String = format(context.getString(template), name, value)

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String): String = format(context.getString(template), name1, value1, name2, value2)

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String): String = format(context.getString(template), name1, value1, name2, value2, name3, value3)
    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String
        , name4: String, value4: String): String = format(context.getString(template), name1, value1, name2, value2, name3, value3
        , name4, value4)

    /**
     * Any value is turned into a string first, so format(template, 3) puts "3" under the name "N".
     */
    fun format(template: String, value: Any): String {
        return format(template, value.toString())
    }

    fun format(template: String, value: String): String {
        return format(template, "N", value)
    }

    /**
     * Single-value path, which wraps the one pair in a mutable map before calling plurr.
     */
    fun format(template: String, name: String = "N", value: String): String {
        return try {
            plurr.format(template, mutableMapOf(name to value))
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "format(): returns template for plural")
            }
            template
        }
    }

    /**
     * Arguments are expected as alternating names and values, such as "N", "2", "M", "5", and are
     * handed to plurr as given.
     */
    fun format(template: String, vararg args: String): String {
        return try {
            plurr.format(template, *args)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "format(): returns template for plural")
            }
            template
        }
    }

}
