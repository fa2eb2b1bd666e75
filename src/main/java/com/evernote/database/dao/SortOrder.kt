/*
 * Sort direction by update time; inverted swaps ascending and descending.
 */
package com.evernote.database.dao

enum class SortOrder {
    UPDATED_ASC,
    UPDATED_DESC;

    companion object

    fun inverted() = when(this) {
        UPDATED_ASC -> UPDATED_DESC
        UPDATED_DESC -> UPDATED_ASC
    }
}
