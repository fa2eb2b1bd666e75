/*
 * Callback contract through which an implementer is handed a ThirdPartyIntegrationProvider.
 */
package app.data

import com.evernote.provider.ThirdPartyIntegrationProvider

interface ThirdPartyProviderCallback {
    fun attachProvider(provider: ThirdPartyIntegrationProvider)
}
