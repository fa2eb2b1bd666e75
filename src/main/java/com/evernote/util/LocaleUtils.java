/*
 * Answers which locale the app should treat as current, and whether that locale is English,
 * Chinese, Japanese or mainland Chinese. getCurrentLocale prefers a test override and otherwise
 * uses the JVM default locale. getOverrideLocale reads that override from a preference, and only
 * on dev or internal builds. Every language check goes through getCurrentLocale, so an override
 * changes all of them.
 */
package com.evernote.util;

import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.AppPreferences;

import java.util.Locale;

public class LocaleUtils {

    private static final Logger2 LOGGER = Logger2.getLogger(LocaleUtils.class);

    public static Locale getCurrentLocale() {
        Locale currentLocale;
        Locale overrideLocale = getOverrideLocale(); // build check here
        if (overrideLocale != null) {
            currentLocale = overrideLocale;
        } else {
            currentLocale = Locale.getDefault();
        }
        return currentLocale;
    }

    /**
     * The preference holds a numeric index: 0 to 5 map to fixed locales, and any other number
     * returns null so the default locale applies. For example, "3" yields Locale.TAIWAN. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException to the caller.
     */
    @Nullable
    public static Locale getOverrideLocale() {
        final boolean permit = AppComponents.features().isDevBuild() || AppComponents.features().isInternalBuild();

        if (!permit) {
            return null;
        }

        final String user_override_value = AppPreferences.TestPreferences.overrideLocale.value();
        final int selection = Integer.parseInt(user_override_value);
        switch (selection) {
            case 0:
                return Locale.US;
            case 1:
                return Locale.JAPAN;
            case 2:
                return Locale.KOREA;
            case 3:
                return Locale.TAIWAN;
            case 4:
                return Locale.SIMPLIFIED_CHINESE;
            case 5:
                return new Locale("en", "IN");
            default:
                return null;
        }
    }

    /**
     * Compares the language only, so en_US, en_IN (override 5) and plain en all count as English.
     */
    public static boolean isEnglish() {
        final Locale currentLocale = getCurrentLocale();
        return currentLocale.getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    /**
     * The last language check alone already covers the three equality checks, so any zh locale
     * counts as Chinese, including zh_TW from override 3.
     */
    public static boolean isChinese() {
        final Locale currentLocale = getCurrentLocale();
        boolean isChinese = currentLocale.equals(Locale.CHINESE) ||
                currentLocale.equals(Locale.SIMPLIFIED_CHINESE) ||
                currentLocale.equals(Locale.TRADITIONAL_CHINESE) ||
                currentLocale.getLanguage().equals(Locale.CHINESE.getLanguage());

        return isChinese;
    }

    /**
     * Matches only exactly ja or ja_JP, so a Japanese locale with another country or a variant is
     * not treated as Japanese here.
     */
    public static boolean isJapanese() {
        final Locale currentLocale = getCurrentLocale();
        boolean isJapanese = currentLocale.equals(Locale.JAPAN) ||
                currentLocale.equals(Locale.JAPANESE);

        return isJapanese;
    }

    /**
     * Requires country CN, in any case, together with the Chinese language. For example, zh_CN
     * passes, while zh_TW fails on the country and en_CN fails on the language.
     */
    public static boolean isChineseMainland() {
        final Locale currentLocale = getCurrentLocale();
        if (!currentLocale.getCountry().toLowerCase().equals("cn")) {
            return false;
        }
        boolean isChinese = currentLocale.equals(Locale.CHINESE) ||
                currentLocale.equals(Locale.SIMPLIFIED_CHINESE) ||
                currentLocale.getLanguage().equals(Locale.CHINESE.getLanguage());

        return isChinese;
    }
}
