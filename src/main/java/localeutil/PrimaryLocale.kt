package localeutil

import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/** The first locale of this configuration (the user's preferred language). */
fun Configuration.primaryLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) locales[0] else @Suppress("DEPRECATION") locale
