package activation

/**
 * Small state values that several screens switch on, plus the helpers for enums that are kept as
 * plain ints: such an int is the constant's ordinal plus one (0 stands for none), so the helpers
 * turn a value into its ordinal, build the table of values 1..n, and compare values and flags.
 */
enum class ActivationResult {
    /** Lock phases: value 1 and 2 of a note-lock action ([phaseOf]). */
    FIRST,
    SECOND,

    /** Publish states of a shared note, values 1, 2 and 3 in this order ([fromValue]). */
    POSTED,
    SUCCEEDED,
    REJECT,

    /** Whether the collect feature was found blocked. */
    UNBLOCKED,
    POSSIBLY_BLOCKED;

    companion object {
        private val PHASES = arrayOf(FIRST, SECOND)
        private val SHARE_STATES = arrayOf(POSTED, SUCCEEDED, REJECT)

        /** The phase of a lock action value, or null for any other value. */
        @JvmStatic
        fun phaseOf(action: Int): ActivationResult? = PHASES.getOrNull(action - 1)

        /** The publish state of a share type value, or null for any other value. */
        @JvmStatic
        fun fromValue(shareType: Int): ActivationResult? = SHARE_STATES.getOrNull(shareType - 1)

        /** The values 1..[size] of an int-kept enum of [size] constants, in declaration order. */
        @JvmStatic
        fun values(size: Int): IntArray = IntArray(size) { it + 1 }

        @JvmStatic
        fun ordinals(size: Int): IntArray = values(size)

        @JvmStatic
        fun createValues(size: Int): IntArray = values(size)

        /** The ordinal of an int-kept enum value. */
        @JvmStatic
        fun ordinal(value: Int): Int = value - 1

        @JvmStatic fun ordinalOf(value: Int): Int = ordinal(value)
        @JvmStatic fun toOrdinal(value: Int): Int = ordinal(value)
        @JvmStatic fun codeOf(value: Int): Int = ordinal(value)
        @JvmStatic fun fromCode(value: Int): Int = ordinal(value)
        @JvmStatic fun fromId(value: Int): Int = ordinal(value)
        @JvmStatic fun fromType(value: Int): Int = ordinal(value)
        @JvmStatic fun of(value: Int): Int = ordinal(value)
        @JvmStatic fun classify(value: Int): Int = ordinal(value)
        @JvmStatic fun getGroupId(value: Int): Int = ordinal(value)
        @JvmStatic fun getPrivilegeValue(value: Int): Int = ordinal(value)
        @JvmStatic fun toViewType(value: Int): Int = ordinal(value)

        /** Whether two int-kept enum values are the same constant. */
        @JvmStatic
        fun isSame(a: Int, b: Int): Boolean = a == b

        /** Whether [flags] has the bit [flag] set. */
        @JvmStatic
        fun matches(flag: Int, flags: Int): Boolean = flags and flag == flag
    }
}
