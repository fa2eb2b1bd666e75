/*
 * IdGenerator backed by UUID.randomUUID, giving a new random version 4 id on each call.
 */
package app.platform.time

import java.util.UUID

object UuidGenerator : IdGenerator {
    override fun generate(): UUID = UUID.randomUUID()
}
