package locale

import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/** The configuration's first (preferred) locale; the single `locale` before Android 7.0. */
@Suppress("DEPRECATION")
fun Configuration.getPrimaryLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && locales.size() > 0) locales.get(0) else locale
