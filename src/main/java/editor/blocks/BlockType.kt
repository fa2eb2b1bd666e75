/*
 * Maps each block kind to its string tag and resolves tags back to constants, with UNKNOWN as the
 * fallback for any tag that matches nothing.
 */
package editor.blocks

import android.text.TextUtils

enum class BlockType(val type: String) {
    TABLE("table"),
    SMART_TABLE("smarttable"),
    BOOKMARK("bookmark"),
    CALLOUT("callout"),
    CODE_BLOCK("codeblock"),
    PARAGRAPH("p"),
    BLOCK_QUOTE("blockquote"),
    HEADER1("h1"),
    HEADER2("h2"),
    HEADER3("h3"),
    TODOLIST("todolist"),
    OL("ol"),
    UL("ul"),
    ONLINE_VIDEO("onlinevideo"),
    UNKNOWN("unknown");

    companion object {
        fun findByType(type: String?): BlockType {
            for (blockType in values()) {
                // The comparison is exact and case-sensitive, so "h1" gives HEADER1 but "H1" or
                // null falls through to UNKNOWN.
                if (TextUtils.equals(type, blockType.type)) {
                    return blockType
                }
            }
            return UNKNOWN
        }

        /** Same as [findByType]. */
        @JvmStatic
        fun fromValue(type: String?): BlockType = findByType(type)
    }
}
