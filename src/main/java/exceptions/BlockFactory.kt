package exceptions

/** Thrown for a kind value (view type, mode, ...) that the code does not know. */
class BlockFactory(message: String? = null) : IllegalArgumentException(message)
