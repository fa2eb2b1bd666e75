package com.evernote.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The XML character references {@code RichTextUtils.escapeText} writes for the markup characters of
 * a chat message. Characters without an entry are written unchanged (the map answers null).
 */
public final class XmlEscapes {

    public static final Map<Character, char[]> ESCAPE_MAP;

    static {
        Map<Character, char[]> map = new HashMap<>();
        map.put('&', "&amp;".toCharArray());
        map.put('<', "&lt;".toCharArray());
        map.put('>', "&gt;".toCharArray());
        map.put('"', "&quot;".toCharArray());
        map.put('\'', "&#39;".toCharArray());
        ESCAPE_MAP = Collections.unmodifiableMap(map);
    }

    private XmlEscapes() {
    }
}
