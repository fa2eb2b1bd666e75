package penkit

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Switch for the device maker's pen engine in handwriting notes. The pen engine is offered only
 * on the maker's devices that have its pen service installed; whether handwriting uses it is the
 * user's choice (AppPreferences.huaweiPenkitEnable), handed in through setPenKitEnabled.
 */
object AnimationUpdateListener {
    private const val PEN_ENGINE_PACKAGE = "com.huawei.hwpenkit"

    @Volatile
    private var penKitEnabled = false

    /** True on a Huawei/Honor device with the pen engine service installed. */
    @JvmStatic
    fun isPenKitSupported(context: Context): Boolean {
        val maker = Build.MANUFACTURER ?: return false
        if (!maker.equals("HUAWEI", true) && !maker.equals("HONOR", true)) return false
        return try {
            context.packageManager.getPackageInfo(PEN_ENGINE_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun setPenKitEnabled(enabled: Boolean) {
        penKitEnabled = enabled
    }

    /** Whether new handwriting uses the pen engine: chosen by the user and not unsupported. */
    @JvmStatic
    fun isPenKitEnabled(): Boolean = penKitEnabled
}
