/*
 * Supplies a Client on demand through a single factory method.
 */
package app.env

interface ClientProvider {
    fun build(): Client
}
