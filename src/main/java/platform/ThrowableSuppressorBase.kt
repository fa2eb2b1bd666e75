package platform

/** Records a throwable as suppressed by another (for platforms without addSuppressed it may do nothing). */
abstract class ThrowableSuppressorBase {
    abstract fun suppress(cause: Throwable, suppressed: Throwable)
}
