/*
 * Context extensions that turn theme attributes and drawable ids into usable values and decide
 * whether night mode is active. getThemeColor depends on resolveResourceId to turn an attribute
 * into a color resource id first.
 */
@file:JvmName("ContextResourcesKt")

package app.broadcast

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.TypedValue

import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

/**
 * Throws Resources.NotFoundException instead of returning null when the drawable can't be loaded.
 */
fun Context.getBitmapFromDrawable(@DrawableRes id: Int): Bitmap {
    return ContextCompat.getDrawable(this, id)?.toBitmap()
        ?: throw Resources.NotFoundException("Could not find drawable resource with id: $id")
}

@ColorInt
fun Context.getThemeColor(@AttrRes id: Int): Int {
    return ContextCompat.getColor(this, resolveResourceId(id))
}

fun Context.isNightModeEnabled(): Boolean {
    // The current configuration wins; otherwise fall back to the app's default night mode.
    val uiMode = resources?.configuration?.uiMode ?: 0

    // The night bits of the configuration are checked first, and any other value falls through to
    // the app default.
    return if ((uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
        true
    } else {
        // Only MODE_NIGHT_YES counts as night; follow-system and every other mode report false
        // here.
        when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_YES -> true
            AppCompatDelegate.MODE_NIGHT_NO -> false
            else -> false
        }
    }
}

@AnyRes
fun Context.resolveResourceId(@AttrRes id: Int): Int {
    val value = TypedValue()
    // The boolean result is ignored, so an attribute that doesn't resolve leaves resourceId at
    // TypedValue's default of 0.
    theme.resolveAttribute(id, value, true)

    return value.resourceId
}
