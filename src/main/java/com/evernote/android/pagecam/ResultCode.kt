package com.evernote.android.pagecam

/**
 * Result codes with their integer values. Unknown values map to [ERROR].
 */
internal enum class ResultCode(val value: Int) {
  OKAY(0),
  ERROR(-1),
  BAD_IMAGE(-2),
  NOT_ENOUGH_MEMORY(-3);

  companion object {
    @JvmStatic
    fun fromInt(i: Int): ResultCode {
      return lookup(i)
    }

    /**
     * Any unlisted code, including positive values, maps to ERROR instead of throwing.
     */
    fun lookup(i: Int): ResultCode {
      return when (i) {
        OKAY.value -> OKAY
        ERROR.value -> ERROR
        BAD_IMAGE.value -> BAD_IMAGE
        NOT_ENOUGH_MEMORY.value -> NOT_ENOUGH_MEMORY

        else -> ERROR
      }
    }
  }
}
