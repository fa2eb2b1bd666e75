/*
 * Abstraction over UUID creation; UuidGenerator returns random ones.
 */
package app.platform.time

import java.util.UUID

interface IdGenerator {
    fun generate(): UUID
}
