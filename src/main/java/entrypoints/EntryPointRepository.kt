package entrypoints

import android.content.Context
import app.inject.ComponentHolder

/**
 * Hands out the application's component under one of the entry-point interfaces it implements.
 * The Application is a [ComponentHolder]; its component implements the application's entry points,
 * and those of one account's graph ([com.evernote.client.AccountComponent]) come from the active
 * account's component.
 */
object EntryPointRepository {

    @JvmStatic
    fun <T> get(context: Context, entryPoint: Class<T>): T {
        val app = context.applicationContext ?: context
        val holder = app as? ComponentHolder<*>
            ?: throw IllegalStateException("${app.javaClass.name} does not hold a component")
        val component = holder.component
            ?: throw IllegalStateException("the component of ${app.javaClass.name} is not built")
        if (!entryPoint.isInstance(component)) {
            val accounts = com.evernote.util.AppComponents.accountManager()
            accounts.componentOf(accounts.activeAccountOrDefault)?.takeIf { entryPoint.isInstance(it) }
                ?.let { return entryPoint.cast(it) }
        }
        return entryPoint.cast(component)
    }
}
