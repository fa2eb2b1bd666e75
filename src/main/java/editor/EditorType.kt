package editor

/**
 * An enumeration of the editor types.
 */
enum class EditorType (
    /**
     * The ID of the editor, used as the lookup key.
     */
    internal val id: Int,

    var fileUrl: String,

    /**
     * The version associated with this editor.
     */
    val version: String,

    /**
     * Whether this editor is a UNO editor.
     */
    val isUno: Boolean,

    /**
     * Whether this editor is some kind of CE editor.
     */
    val isCe: Boolean
) {
    /**
     * fileUrl starts as the built-in URL but is mutable and shared process-wide; UrlCallback
     * overwrites it after a download.
     */
    CE_UNO(0, EditorUrl.CE_UNO.value, "1", isUno = true, isCe = true),

    CE_CLASSIC(1, EditorUrl.CE_CLASSIC.value, "1", isUno = false, isCe = true),

    /**
     * The native (non-CE) editor.
     */
    NATIVE(2, EditorUrl.NATIVE.value, "NATIVE-1.0", isUno = false, isCe = false),

    CE_UNO_DOWNLOAD_LATEST(3, EditorUrl.CE_UNO_DOWNLOAD_LATEST.value, "latest", isUno = true, isCe = true),

    MIND_MAP(4, EditorUrl.MIND_MAP.value, "1", isUno = true, isCe = true),

    SUPERNOTE_TEMPLATE(5, EditorUrl.SUPERNOTE_TEMPLATE.value, "1", isUno = true, isCe = true);

    companion object {
        /**
         * Ids must stay unique; associateBy keeps only the last entry for a repeated id.
         */
        private val lookup = values().associateBy(EditorType::id)

        /**
         * EditorManager uses NATIVE instead when the layout is RTL.
         */
        val defaultEditor = CE_UNO

        /**
         * Get the built-in URL associated with the given editor.
         */
        fun urlFor(editor: EditorType): String = when (editor) {
            // Returns the built-in URL whatever fileUrl now holds, so callers can restore or
            // compare against it.
            EditorType.CE_UNO                   -> EditorUrl.CE_UNO.value
            EditorType.CE_CLASSIC               -> EditorUrl.CE_CLASSIC.value
            EditorType.NATIVE                   -> EditorUrl.NATIVE.value
            EditorType.CE_UNO_DOWNLOAD_LATEST   -> EditorUrl.CE_UNO_DOWNLOAD_LATEST.value
            EditorType.MIND_MAP                 -> EditorUrl.MIND_MAP.value
            EditorType.SUPERNOTE_TEMPLATE       -> EditorUrl.SUPERNOTE_TEMPLATE.value
            else                                -> EditorUrl.CE_UNO.value
        }
    }
}
