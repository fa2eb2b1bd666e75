package editor

/**
 * An enumeration of the built-in editor URLs.
 */
enum class EditorUrl constructor(val value: String) {
    /**
     * The URL for the UNO editor.
     */
    CE_UNO("file:///android_asset/ce/uno/android.html"),

    /**
     * The URL for the classic editor.
     */
    CE_CLASSIC("file:///android_asset/ce/classic/android.html"),

    /**
     * The native editor has no URL.
     */
    NATIVE(""),

    /**
     * The same URL as the UNO editor.
     */
    CE_UNO_DOWNLOAD_LATEST("file:///android_asset/ce/uno/android.html"),

    /**
     * URLs are not unique: CE_UNO and CE_UNO_DOWNLOAD_LATEST share one, so a URL cannot identify
     * an entry.
     */
    MIND_MAP("file:///android_asset/ce/mindmap/index.html"),

    /**
     * Lives under the UNO asset folder.
     */
    SUPERNOTE_TEMPLATE("file:///android_asset/ce/uno/superTemplate/index.html")
}
