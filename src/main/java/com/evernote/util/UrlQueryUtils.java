/*
 * Parses URL queries into ordered name/value maps with decoded names and values, and removes
 * chosen parameters from a URL. Parsing takes the text after the first '?' and before any '#',
 * splits it on '&' and skips empty pairs. Removal copies the kept pairs in their original encoded
 * form.
 */
package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and edits the query part of URLs (name=value pairs after '?').
 */
public final class UrlQueryUtils {

    private UrlQueryUtils() {
    }

    /** The query parameters of the URL, in order; values are URL-decoded. */
    public static Map<String, String> parseUrlQueryParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (url == null) {
            return params;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return params;
        }
        String query = url.substring(q + 1);
        // Cutting at '#' keeps the fragment out of the last value: "p?x=1#top" gives x = "1".
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            // A name seen twice keeps its first position but takes the later value: "?a=1&a=2"
            // gives {a=2}. A pair without '=' maps to "".
            params.put(decode(name), decode(value));
        }
        return params;
    }

    /** Like parseUrlQueryParams, but a malformed query gives an empty map. */
    public static Map<String, String> parseUrlQueryParamsSafe(String url) {
        try {
            return parseUrlQueryParams(url);
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    /** The query of the URI; names are lower-cased when asked. */
    public static LinkedHashMap<String, String> parseQuery(Uri uri, boolean lowerCaseNames) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (uri == null) {
            return params;
        }
        for (Map.Entry<String, String> e : parseUrlQueryParams(uri.toString()).entrySet()) {
            // Lower-casing can merge names that differ only in case. The one parsed last gives the
            // value.
            params.put(lowerCaseNames ? e.getKey().toLowerCase(java.util.Locale.US) : e.getKey(), e.getValue());
        }
        return params;
    }

    public static boolean hasQueryParam(String url, String name) {
        return parseUrlQueryParamsSafe(url).containsKey(name);
    }

    /** True when the parameter holds a non-empty URL. */
    public static boolean hasValidUrlParam(Map<String, String> params, String name) {
        String value = params == null ? null : params.get(name);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Uri.parse does not reject malformed text. Requiring both a scheme and a host rules out
        // plain words and relative paths.
        Uri uri = Uri.parse(value);
        return uri.getScheme() != null && uri.getHost() != null;
    }

    /** The URL without the named parameter(s); everything else is kept as it was. */
    public static String removeQueryParams(String url, String... names) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        String base = url.substring(0, q);
        String rest = url.substring(q + 1);
        String fragment = "";
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            fragment = rest.substring(hash);
            rest = rest.substring(0, hash);
        }
        StringBuilder kept = new StringBuilder();
        outer:
        for (String pair : rest.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // Names are matched exactly, with case, after decoding. The pair is appended as
            // written, so its encoding is kept.
            String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            for (String remove : names) {
                if (remove.equals(name)) {
                    continue outer;
                }
            }
            if (kept.length() > 0) {
                kept.append('&');
            }
            kept.append(pair);
        }
        // When every pair is removed, the '?' goes too: removing a from "p?a=1#f" gives "p#f".
        return kept.length() == 0 ? base + fragment : base + "?" + kept + fragment;
    }

    /**
     * URLDecoder turns '+' into a space. If a percent escape is malformed, the text is returned
     * undecoded.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }
}
