package app.resource.lookup

import java.io.File

/**
 * Resolve the mimetype and the metadata of a note resource located in local disk.
 */
interface SharingResourceResolver {
    data class SharingResource(
            val noteGuid: String?,
            val linked: Boolean,
            val hash: String?
    )

    fun findResource(userId: Int, resourceGuid: String): SharingResource?

    fun getDisplayNameForMimeType(file: File): String?
}
