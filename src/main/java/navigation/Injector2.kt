package navigation

import android.content.Context

/**
 * The application's navigation helper (it builds the intents that open screens). The Application
 * owns it; [get] finds it from any context.
 */
interface Injector2 {

    /** Implemented by the Application: creates the navigation helper. */
    interface InjectorOwner {
        fun createInjector(): Injector2
    }

    companion object {
        @JvmStatic
        fun get(context: Context): Injector2 {
            val app = context.applicationContext ?: context
            val owner = app as? InjectorOwner
                ?: throw IllegalStateException("${app.javaClass.name} does not implement Injector2.InjectorOwner")
            return owner.createInjector()
        }
    }
}
