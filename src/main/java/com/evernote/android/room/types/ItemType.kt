/*
 * Lists item kinds, each with a camel-cased string value, and looks a kind up from that value.
 */
package com.evernote.android.room.types

enum class ItemType {
    NOTE,
    NOTEBOOK,
    STACK,
    TAG,
    SAVED_SEARCH,
    TRASH,
    BUSINESS_TRASH;

    // Camel-cased form of the constant name, e.g. SAVED_SEARCH -> "SavedSearch"
    val value: String = name.split("_").joinToString("", transform = { it.toLowerCase().capitalize() })

    companion object {
        private val typesByValue = values().associateBy(ItemType::value)

        // Returns null for a null or unmatched value.
        fun fromValue(value: String?): ItemType? = typesByValue[value]
    }
}
