/*
 * Turns a note-resource or file URI into a file on local disk and shares it with other apps
 * through SharingContentProvider. attachToIntent matches the URI and builds the file path under
 * filesDir. It falls back to a draft copy when the file is missing. createContentUri then
 * registers the file in the provider's grantedFiles map under a fresh content URI. Finally the
 * intent gets that URI with the read or write grant flags of the chosen AccessMode.
 */
package app.resource.lookup

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import app.platform.time.IdGenerator
import app.platform.time.MimeTypeResolver
import com.evernote.android.permission.sharing.SharingContentProvider
import java.io.File

class SharingIntentHelper(
        private val context: Context,
        private val idGenerator: IdGenerator,
        private val mimeTypeFinder: MimeTypeResolver,
        private val appAdapter: SharingResourceResolver
) {
    /**
     * modes lists the file-open mode strings belonging to each level; intentFlags are what
     * attachToIntent adds to the intent, and WRITE includes the read grant.
     */
    enum class AccessMode(internal val modes: List<String>, internal val intentFlags: Int) {
        READ(listOf("r"), Intent.FLAG_GRANT_READ_URI_PERMISSION),
        WRITE(listOf("r", "w", "wt", "wa", "rw", "rwt"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    /**
     * Match codes: 1 for note resource paths without a user, 2 for note resource paths with a user,
     * 3 for resource paths that only name the user and the resource.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        // For notes/abc123/resources/ff the pathSegments are [notes, abc123, resources, ff], so
        // index 1 is the note GUID and index 3 the hash.
        addURI("com.obnevio.evertask.yinxiangprovider", "notes/*/resources/*", 1)
        addURI("com.obnevio.evertask.yinxiangprovider", "user/*/notes/*/resources/*", 2)
        // Shares code 1 with plain notes; toPathSegment later tells them apart by the first
        // segment.
        addURI("com.obnevio.evertask.yinxiangprovider", "linkednotes/*/resources/*", 1)
        addURI("com.obnevio.evertask.yinxiangprovider", "user/*/linkednotes/*/resources/*", 2)
        // Only the resource ID is in the URI, so attachToIntent asks appAdapter for the note GUID
        // and hash.
        addURI("com.obnevio.evertask.yinxiangprovider", "user/*/resources/*", 3)
    }

    /**
     * Maps the URI's collection name to its on-disk directory; "linkednotes" becomes the nested
     * "linked/notes", and any other value throws.
     */
    private fun toPathSegment(s: String): String = when (s) {
        "notes" -> "notes"
        "linkednotes" -> "linked/notes"
        else -> throw IllegalArgumentException("Missing path segment $s")
    }

    /**
     * s.toInt() throws NumberFormatException for a non-numeric segment, which is itself an
     * IllegalArgumentException.
     */
    private fun checkUserId(userId: Int, s: String) {
        if (userId != s.toInt()) {
            throw IllegalArgumentException("The given user ID $userId doesn't match the user ID $s in the given uri")
        }
    }

    /**
     * Create a `Uri` that is shared via [SharingContentProvider].
     */
    fun createContentUri(file: File, mode: AccessMode): Uri {
        // The generated ID keeps URIs distinct for the same file; with ID 42 and name "a b.dat"
        // the path becomes "42/a%20b.dat", since "/" is left unencoded.
        val path = idGenerator.generate().toString() + "/" + file.name
        val encodedPath = Uri.encode(path, "/")
        val authority = SharingContentProvider.authority
        val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .encodedPath(encodedPath)
                .build()

        // Records file and mode under the new URI in the provider's shared map; sharing one file
        // twice adds two entries.
        SharingContentProvider.grantedFiles[uri] = Pair(file, mode)
        return uri
    }

    fun attachToIntent(intent: Intent, userId: Int, uri: Uri, mode: AccessMode, mimeType: String?) {
        val file: File = when (uriMatcher.match(uri)) {
            1 -> {
                // path without a `user/<ID>` prefix
                val pathSegment = toPathSegment(uri.pathSegments[0])
                // For user 7 and note 0a1b2c with hash ff this resolves to
                // filesDir/user-7/notes/0a1/0a1b2c/ff.dat; a GUID shorter than three characters
                // makes substring throw.
                val noteGuid = uri.pathSegments[1]
                val hash = uri.pathSegments[3]
                File(context.filesDir,
                        "user-$userId/$pathSegment/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            2 -> {
                // path with a `user/<ID>` prefix
                checkUserId(userId, uri.pathSegments[1])
                val pathSegment = toPathSegment(uri.pathSegments[2])
                val noteGuid = uri.pathSegments[3]
                val hash = uri.pathSegments[5]
                File(context.filesDir,
                        "user-$userId/$pathSegment/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            3 -> {
                // resource path, the note is looked up via the adapter
                checkUserId(userId, uri.pathSegments[1])
                // Segment 3 is the resource ID here; a null result from the adapter throws without
                // a message.
                val resourceRef: SharingResourceResolver.SharingResource = appAdapter.findResource(userId, uri.pathSegments[3])
                        ?: throw IllegalArgumentException()
                val pathSegment = if (resourceRef.linked) "linked/notes" else "notes"
                // The cast throws when the adapter returns a null noteGuid.
                val noteGuid = resourceRef.noteGuid as String
                val hash = resourceRef.hash
                File(context.filesDir,
                        "user-$userId/$pathSegment/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            else -> {
                // Unmatched URIs are accepted only with the file scheme and are used as a plain
                // path.
                if (ContentResolver.SCHEME_FILE != uri.scheme) {
                    throw IllegalArgumentException("Unknown uri type for $uri")
                }
                File(uri.path)
            }
        }

        val sharedUri = when {
            // A missing file falls back to a "draft" folder beside it, e.g. .../0a1b2c/ff.dat →
            // .../0a1b2c/draft/ff.dat; if neither exists the call throws.
            file.exists() -> createContentUri(file, mode)
            else -> {
                val draftFile = File(file.parent, "draft/${file.name}")
                if (draftFile.exists()) {
                    createContentUri(draftFile, mode)
                } else {
                    throw IllegalArgumentException("The file doesn't exist, $file")
                }
            }
        }

        with(intent) {
            // The shared URI goes in both data and EXTRA_STREAM, and addFlags adds the grant flags
            // to any flags the intent already has.
            setDataAndType(sharedUri, mimeType)
            addFlags(mode.intentFlags)
            putExtra(Intent.EXTRA_STREAM, sharedUri)
        }
    }
}
