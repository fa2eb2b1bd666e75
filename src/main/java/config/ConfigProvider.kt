package config

import android.content.Context

/**
 * Tells library features (collect, notifications) how to open the app's settings.
 */
interface ConfigProvider {
    fun createSettingsIntent(context: Context): IntentConfig

    /** Implemented by the Application: supplies the provider. */
    interface ConfigListener {
        fun createAppConfig(): ConfigProvider
    }
}
