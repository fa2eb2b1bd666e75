/*
 * Item kinds with integer codes, reverse lookup from a code, and a capitalized display name.
 */
package app.model.enums

enum class ItemType(val value: Int) {
    TAG(0),
    NOTEBOOK(1),
    NOTE(2),
    ;

    companion object {
        private val lookup = enumValues<ItemType>().associateBy { it.value }
        /**
         * A null code or an unknown code, such as 7, returns null.
         */
        fun fromValue(value: Int?) = value?.let(lookup::get)
    }

    override fun toString(): String {
        // For example, NOTEBOOK becomes "Notebook".
        return super.toString().toLowerCase().capitalize()
    }
}
