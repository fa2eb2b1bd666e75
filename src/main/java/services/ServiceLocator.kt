package services

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import entrypoints.EntryPointRepository

/**
 * Looks up one of the application component's entry points (for example PluralFormatterProvider)
 * from anything that leads to a Context: a Context, a Fragment or a View.
 */
class ServiceLocator private constructor() {

    fun <T> get(owner: Any, type: Class<T>): T = EntryPointRepository.get(contextOf(owner), type)

    fun <T> obtain(owner: Any, type: Class<T>): T = get(owner, type)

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

        fun <T> get(owner: Any, type: Class<T>): T = instance.get(owner, type)

        fun <T> getViewModelService(owner: Any, type: Class<T>): T = instance.get(owner, type)

        fun <T> getComponent(owner: Any, type: Class<T>): T = instance.get(owner, type)

        private fun contextOf(owner: Any): Context = when (owner) {
            is Context -> owner
            is Fragment -> owner.requireContext()
            is View -> owner.context
            else -> throw IllegalArgumentException("no Context reachable from ${owner.javaClass.name}")
        }
    }
}
