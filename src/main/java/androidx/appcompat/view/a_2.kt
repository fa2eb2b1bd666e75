package androidx.appcompat.view

/** Shared helpers that app code calls under this name: string joining and camera level names. */
@Suppress("ClassName")
object a_2 {

    @JvmStatic
    fun concat2(a: String?, b: Any?): String = a + b

    @JvmStatic
    fun concat4(a: Any?, b: Any?, c: Any?, d: Any?): String = "$a$b$c$d"

    /** The name of a camera2 supported-hardware level (CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_*). */
    @JvmStatic
    fun hardwareLevelName(level: Int): String = when (level) {
        0 -> "LIMITED"
        1 -> "FULL"
        2 -> "LEGACY"
        3 -> "LEVEL_3"
        4 -> "EXTERNAL"
        else -> "UNKNOWN($level)"
    }

    /** Same as [hardwareLevelName]. */
    @JvmStatic
    fun v(level: Int): String = hardwareLevelName(level)

    /** Whether a file exists at [path]. */
    @JvmStatic
    fun fileExists(path: String): Boolean = java.io.File(path).exists()

    /** The audio file types the material library plays, as int values 1..n (see [audioExtension]). */
    private val AUDIO_EXTENSIONS = arrayOf("mp3", "m4a", "aac", "wav", "amr")

    @JvmStatic
    fun audioTypes(): IntArray = IntArray(AUDIO_EXTENSIONS.size) { it + 1 }

    /** The file extension of the audio type kept as [type]. */
    @JvmStatic
    fun audioExtension(type: Int): String = AUDIO_EXTENSIONS[type - 1]

    /** The camera hardware levels the size filters switch on, as int values 1..3. */
    @JvmStatic
    fun sizeFilterLevels(): IntArray = IntArray(3) { it + 1 }
}
