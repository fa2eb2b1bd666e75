package com.evernote.context;

import com.evernote.util.LocaleUtils;

import utility.RelatedContentSourcePreference;

import logging.Logger2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * this is the class to maintain the relation between source ID and source name
 * it only applies to the listed source IDs, whose own source name is used only in the listed locales
 */
public class RelatedContentSourceNames {
    protected static final Logger2 LOGGER = new Logger2(RelatedContentSourceNames.class.getSimpleName(), null);

    /**
     * The map of source ID and source name
     */
    private static HashMap<String, String> sourceNames = new HashMap<>();

    /**
     * The map of source ID and a set of locales in which the source's own name is used
     */
    private static HashMap<String, HashSet<Locale>> sourceLocales = new HashMap<>();

    static {
        sourceNames.put("nikkei", "Nikkei");
        sourceNames.put("nikkei.bp.business", "Nikkei Business Online");
        sourceNames.put("nikkei.bp.itpro", "ITpro");
        sourceNames.put("nikkei.bp.kenplatz", "Nikkei Architecture");
        sourceNames.put("nikkei.bp.tech", "Nikkei Technology Online");


        // Each of the listed sources uses its own name only for Locale.JAPAN or Locale.JAPANESE;
        // HashSet matching needs an equal Locale, so other Japanese variants do not match.
        sourceLocales.put("nikkei", new HashSet<Locale>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.business", new HashSet<Locale>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.itpro", new HashSet<Locale>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.kenplatz", new HashSet<Locale>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
        sourceLocales.put("nikkei.bp.tech", new HashSet<Locale>(Arrays.asList(Locale.JAPAN, Locale.JAPANESE)));
    }

    /**
     * get the source name of the given source
     * the source ID is defined by source.getSourceId()
     * if the source ID is not specified, return an empty string
     * if the sourceId is listed in the specified source ID list(sourceNames), return default name by source.getSourceName() if the current locale is in the source's locale list, otherwise return the name defined in sourceNames
     * if the sourceId is not in the listed in the specified source ID list, return default name by source.getSourceName()
     *
     * @param source source to get name from
     * @return source name
     */
    public static String getSourceName(RelatedContentSourcePreference source) {
        String sourceID = source.getSourceId();

        if (sourceID == null) {
            LOGGER.error("getSourceName - sourceId is null; returning empty string", null);
            return "";
        }

        // Sources not listed here always use the name given by the source itself.
        if (!sourceNames.containsKey(sourceID)) {
            return source.getSourceName();
        }

        HashSet<Locale> locales =sourceLocales.get(sourceID);
        // In one of the listed locales the source's own name is used; elsewhere the fixed name
        // from sourceNames is used.
        if (locales != null && locales.contains(LocaleUtils.getCurrentLocale())) {
            return source.getSourceName();
        }

        return sourceNames.get(sourceID);
    }
}
