/*
 * Supplies the system ActivityManager as a Dagger factory: each get() takes a Context from the
 * provider and casts its activity service.
 */
package app.inject

import android.app.ActivityManager
import android.content.Context
import dagger.internal.Factory
import javax.inject.Provider

class ActivityManagerProvider(
        private val contextProvider: Provider<Context>
) : Factory<ActivityManager> {

    override fun get(): ActivityManager = contextProvider
            .get().run {
                getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            }

}
