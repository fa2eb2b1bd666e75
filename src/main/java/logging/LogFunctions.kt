/*
 * Top-level functions that forward a lazy message, with or without a throwable, to the matching
 * level of the shared Logger2 companion. The capitalised names forward to the lower-case ones.
 */
package logging

// Top-level shorthands for the shared Logger2: the message lambda runs only when the level is
// loggable; the throwable, if any, is logged with it.

fun logv(message: () -> Any?) = Logger2.v(message)
/**
 * The empty default lambda lets logv(e) log only the throwable, with a null message.
 */
fun logv(t: Throwable?, message: () -> Any? = { null }) = Logger2.v(t, message)
fun logd(message: () -> Any?) = Logger2.d(message)
fun logd(t: Throwable?, message: () -> Any? = { null }) = Logger2.d(t, message)
fun logi(message: () -> Any?) = Logger2.i(message)
fun logi(t: Throwable?, message: () -> Any? = { null }) = Logger2.i(t, message)
fun logw(message: () -> Any?) = Logger2.w(message)
fun logw(t: Throwable?, message: () -> Any? = { null }) = Logger2.w(t, message)
fun loge(message: () -> Any?) = Logger2.e(message)
fun loge(t: Throwable?, message: () -> Any? = { null }) = Logger2.e(t, message)

/**
 * Same as logv: each capitalised function calls its lower-case twin with the arguments unchanged.
 */
fun logV(message: () -> Any?) = logv(message)
fun logV(t: Throwable?, message: () -> Any? = { null }) = logv(t, message)
fun logD(message: () -> Any?) = logd(message)
fun logD(t: Throwable?, message: () -> Any? = { null }) = logd(t, message)
fun logI(message: () -> Any?) = logi(message)
fun logI(t: Throwable?, message: () -> Any? = { null }) = logi(t, message)
fun logW(message: () -> Any?) = logw(message)
fun logW(t: Throwable?, message: () -> Any? = { null }) = logw(t, message)
fun logE(message: () -> Any?) = loge(message)
fun logE(t: Throwable?, message: () -> Any? = { null }) = loge(t, message)
