package reflection

import java.lang.reflect.Method

/** A method found by [Reflection], or none when it does not exist on this device. */
class ReflectionMethod(private val method: Method?) {

    val isAvailable: Boolean
        get() = method != null

    /** Calls the method on [target] (null for a static method); fails with [ReflectionException]. */
    fun invoke(target: Any?, vararg args: Any?): Any? {
        val m = method ?: throw ReflectionException("method not available")
        return try {
            m.invoke(target, *args)
        } catch (e: ReflectiveOperationException) {
            throw ReflectionException(e)
        }
    }
}
