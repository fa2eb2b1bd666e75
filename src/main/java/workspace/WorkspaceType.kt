package workspace

/** Who may find and join a workspace (space): only invited members, or anyone in the directory. */
enum class WorkspaceType(val value: Int) {
    INVITE_ONLY(1),
    DISCOVERABLE(2);

    companion object {
        /** The type with [value], or null for an unknown value. */
        @JvmStatic
        fun findByValue(value: Int): WorkspaceType? = values().firstOrNull { it.value == value }
    }
}
