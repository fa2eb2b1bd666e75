/*
 * Search entry with its type fixed to 1, passing guid and name up.
 */
package app.share3

data class NoteSearchInfo(
    override val guid: String?,
    override val name: String?
) : SearchInfo(
    1, guid, name
)
