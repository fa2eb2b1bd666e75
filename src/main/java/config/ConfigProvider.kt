package config

import android.content.Context

/**
 * Tells library features (collect, notifications) how to open the app's settings.
 */
interface ConfigProvider {
    fun createSettingsIntent(context: Context): IntentConfig

    /** Id of the notification channel that the library's notifications are posted to. */
    val configId: String

    /** Implemented by the Application: supplies the provider. */
    interface ConfigListener {
        fun createAppConfig(): ConfigProvider
    }
}
