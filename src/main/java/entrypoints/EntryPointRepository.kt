package entrypoints

import android.content.Context
import app.inject.ComponentHolder

/**
 * Hands out the application's component under one of the entry-point interfaces it implements.
 * The Application is a [ComponentHolder]; its component implements every entry point.
 */
object EntryPointRepository {

    @JvmStatic
    fun <T> get(context: Context, entryPoint: Class<T>): T {
        val app = context.applicationContext ?: context
        val holder = app as? ComponentHolder<*>
            ?: throw IllegalStateException("${app.javaClass.name} does not hold a component")
        val component = holder.component
            ?: throw IllegalStateException("the component of ${app.javaClass.name} is not built")
        return entryPoint.cast(component)
    }
}
