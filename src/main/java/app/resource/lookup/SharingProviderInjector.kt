/*
 * Declares one hook that receives a SharingContentProvider to inject into.
 */
package app.resource.lookup

import com.evernote.android.permission.sharing.SharingContentProvider

interface SharingProviderInjector {
    fun inject(provider: SharingContentProvider)
}
