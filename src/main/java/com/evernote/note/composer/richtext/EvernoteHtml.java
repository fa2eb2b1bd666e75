package com.evernote.note.composer.richtext;

/**
 * Markup helpers for generated note HTML.
 */
public final class EvernoteHtml {

    private EvernoteHtml() {
    }

    /** Escapes &amp;, &lt;, &gt; and quotes so the text can stand in HTML and ENML. */
    public static String replaceSpecialChars(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
