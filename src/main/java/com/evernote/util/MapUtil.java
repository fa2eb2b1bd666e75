package com.evernote.util;

import java.util.Map;

/** Map helpers for logging. */
public final class MapUtil {
    private MapUtil() {
    }

    /** "{key=value, ...}" with one entry per line; "null" for a null map. */
    public static String toPrintableString(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            sb.append(first ? "\n  " : ",\n  ").append(entry.getKey()).append('=').append(entry.getValue());
            first = false;
        }
        return sb.append(first ? "}" : "\n}").toString();
    }
}
