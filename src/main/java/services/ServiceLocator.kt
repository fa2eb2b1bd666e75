package services

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.evernote.client.AccountManager
import com.evernote.util.AppComponents
import entrypoints.EntryPointRepository
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Looks up one of the application component's entry points (for example PluralFormatterProvider)
 * from anything that leads to a Context: a Context, a Fragment or a View. The other names under
 * which callers reach the same lookup (getComponent, getService, locate, ...) all end here.
 * Interceptors and listeners registered at start-up (the account resolver) are kept for the
 * screens that ask for them.
 */
class ServiceLocator private constructor() {

    fun <T> get(owner: Any, type: Class<T>): T = EntryPointRepository.get(contextOf(owner), type)

    fun <T> obtain(owner: Any, type: Class<T>): T = get(owner, type)

    fun <T> getComponent(owner: Any, type: Class<T>): T = get(owner, type)

    /** The same lookup, under the name view-model code uses. */
    object ViewModelLocatorHolder {
        fun <T> getComponent(owner: Any, type: Class<T>): T = instance.get(owner, type)

        fun <T> get(owner: Any, type: Class<T>): T = instance.get(owner, type)

        fun <T> locate(owner: Any, type: Class<T>): T = instance.get(owner, type)
    }

    companion object {
        @JvmField
        val instance = ServiceLocator()

        @JvmField
        val INSTANCE = instance

        private val interceptors = CopyOnWriteArrayList<Any>()
        private val listeners = CopyOnWriteArrayList<Any>()

        fun <T> get(owner: Any, type: Class<T>): T = instance.get(owner, type)

        fun <T> getViewModelService(owner: Any, type: Class<T>): T = instance.get(owner, type)

        fun <T> getComponent(owner: Any, type: Class<T>): T = instance.get(owner, type)

        fun <T> getService(owner: Any, type: Class<T>): T = instance.get(owner, type)


        fun <T> component(owner: Any, type: Class<T>): T = instance.get(owner, type)

        fun <T> getViewModel(owner: Any, type: Class<T>): T = instance.get(owner, type)

        /** Same as get, with the arguments the other way round. */
        fun <T> locate(type: Class<T>, owner: Any): T = instance.get(owner, type)

        fun accountManager(): AccountManager = AppComponents.accountManager()

        fun registerInterceptor(interceptor: Any) {
            interceptors.addIfAbsent(interceptor)
        }

        fun registerListener(listener: Any) {
            listeners.addIfAbsent(listener)
        }

        /** The registered interceptors of the given kind, in registration order. */
        fun <T> interceptorsOf(type: Class<T>): List<T> = interceptors.filterIsInstance(type)

        private fun contextOf(owner: Any): Context = when (owner) {
            is Context -> owner
            is Fragment -> owner.requireContext()
            is View -> owner.context
            else -> throw IllegalArgumentException("no Context reachable from ${owner.javaClass.name}")
        }
    }
}
