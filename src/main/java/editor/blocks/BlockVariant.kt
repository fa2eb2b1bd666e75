/*
 * Lists three block variants as plain constants carrying no extra data.
 */
package editor.blocks

enum class BlockVariant {
    SUPER_NOTE,
    SMART_TABLE,
    SMART_TABLE_BG,
}
