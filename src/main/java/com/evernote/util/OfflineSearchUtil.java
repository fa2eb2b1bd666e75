package com.evernote.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Whether offline (on-device) note search is offered for the device language. The local index
 * tokenizes space-separated words and splits CJK text per character, so the languages below are
 * covered.
 */
public final class OfflineSearchUtil {
    private OfflineSearchUtil() {
    }

    /** ISO 639-1 codes of the languages the offline search index handles. */
    public static final List<String> SUPPORTED_LOCALES = Collections.unmodifiableList(Arrays.asList(
            "en", "de", "fr", "es", "it", "pt", "nl", "sv", "da", "nb", "no", "fi", "pl", "cs",
            "tr", "ru", "uk", "zh", "ja", "ko"));

    /** True when the device language is one of {@link #SUPPORTED_LOCALES}. */
    public static boolean isOfflineSearchSupported() {
        String language = Locale.getDefault().getLanguage();
        return language != null && SUPPORTED_LOCALES.contains(language.toLowerCase(Locale.US));
    }
}
