package chars

/** Random access to the characters of a text. */
interface CharLookup {
    fun charAt(index: Int): Char
}
