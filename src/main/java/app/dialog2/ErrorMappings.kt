package app.dialog2

/**
 * Case tables of NoteErrorDialog.showError, indexed by error code - 1 (codes 1 to 6): the message
 * case (1 log in to join, 2 account type, 3 no permission, 4 unable to join, 5 note not found)
 * and the title case (1 no permission). 0 picks no case; code 3 has none.
 */
internal object ErrorMappings {
    @JvmField
    val messageCases = intArrayOf(1, 2, 0, 3, 4, 5)

    @JvmField
    val titleCases = intArrayOf(0, 0, 0, 1, 0, 0)
}
