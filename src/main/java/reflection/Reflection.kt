package reflection

/**
 * Looks up a method by class and method name for later calls; a class or method that does not
 * exist on this device resolves to an unavailable [ReflectionMethod] instead of failing.
 */
object Reflection {

    @JvmStatic
    fun forClass(className: String): ClassRef = ClassRef(className)

    class ClassRef internal constructor(private val className: String) {
        fun method(name: String, vararg parameterTypes: Class<*>): MethodRef = MethodRef(className, name, parameterTypes)
    }

    class MethodRef internal constructor(
        private val className: String,
        private val name: String,
        private val parameterTypes: Array<out Class<*>>
    ) {
        fun resolve(): ReflectionMethod {
            val method = try {
                Class.forName(className).getMethod(name, *parameterTypes)
            } catch (e: ReflectiveOperationException) {
                null
            }
            return ReflectionMethod(method)
        }
    }
}
