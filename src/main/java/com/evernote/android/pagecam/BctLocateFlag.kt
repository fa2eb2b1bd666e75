/*
 * Holds bit values for locate features, with a helper that tests a combined feature mask for the
 * BCT_LT_FLASHREFL bit.
 */
package com.evernote.android.pagecam

internal enum class BctLocateFlag(val value: Int) {
    BCT_LT_FLASHREFL(1),
    BCT_LT_QUAD_BOUND_TOP(0x00000100),
    BCT_LT_QUAD_BOUND_RIGHT(0x00000200),
    BCT_LT_QUAD_BOUND_BOTTOM(0x00000400),
    BCT_LT_QUAD_BOUND_LEFT(0x00000800),
    /**
     * The literal 0x80000000 is too large for Int, so toInt() gives the sign bit, Int.MIN_VALUE.
     */
    BCT_LT_QUAD_EXTRA1(0x80000000.toInt()),
    BCT_LT_QUAD_EXTRA2(0x40000000),
    BCT_LT_QUAD_EXTRA3(0x20000000),
    BCT_LT_QUAD_EXTRA4(0x10000000);

    companion object {
        @JvmStatic
        fun isFlashSetLocateFeatures(locateFeatures: Int): Boolean {
            // For example, 0x101 masked with 1 gives 1, which returns true, while 0x100 gives 0,
            // which returns false.
            return locateFeatures and BCT_LT_FLASHREFL.value != 0
        }
    }
}
