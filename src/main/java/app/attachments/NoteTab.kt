/*
 * Six note tab filters, plain constants with no attached values.
 */
package app.attachments

enum class NoteTab{
    TAB_ALL,
    TAB_PICTURE,
    TAB_FILES,
    TAB_AUDIO,
    TAB_VIDEO,
    TAB_OTHER
}
