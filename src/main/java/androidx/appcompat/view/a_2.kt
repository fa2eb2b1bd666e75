package androidx.appcompat.view

/** Shared helpers that app code calls under this name: string joining and camera level names. */
@Suppress("ClassName")
object a_2 {

    @JvmStatic
    fun n(a: String?, b: Any?): String = a + b

    @JvmStatic
    fun o(a: Any?, b: Any?, c: Any?, d: Any?): String = "$a$b$c$d"

    /** The name of a camera2 supported-hardware level (CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_*). */
    @JvmStatic
    fun A(level: Int): String = when (level) {
        0 -> "LIMITED"
        1 -> "FULL"
        2 -> "LEGACY"
        3 -> "LEVEL_3"
        4 -> "EXTERNAL"
        else -> "UNKNOWN($level)"
    }

    /** Whether a file exists at [path]. */
    @JvmStatic
    fun u(path: String): Boolean = java.io.File(path).exists()
}
