/*
 * Exposes a LogManager to callers.
 */
package app.logging

interface LogManagerProvider {

    fun getLogManager(): LogManager
}
