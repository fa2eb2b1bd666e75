package app.space

import android.net.Uri
import android.util.Log
import com.evernote.client.BaseAccount as Account
import com.evernote.client.EvernoteService
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.NullSafeStrings
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as Logger
class SpaceLinkConverter(val account: Account) {
    /**
     * Matched against the whole string, so a URL needs a host, then /shard/s, then /space/ with
     * digits, a slash and anything after.
     */
    private val spaceUriPattern = ".+//[^/]+/shard/s.*/space/\\d+/.*"
    private val spacePrefix = "evernote:///space"

    companion object {
        fun createWebLink(converter: SpaceLinkConverter, shardId: String, userId: String, linkId: String): String {
            val url = converter.account.info().serviceUrl + "/shard/" + shardId + "/space/" + userId + "/" + linkId
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "createSpaceWebLink()::$url")
            }
            return url
        }
    }

    fun toWebLink(linkUri: String): Single<String> {
        return Single.fromCallable {
            val parsed = Uri.parse(linkUri)
            // test it's a space link before we assume it is!
            if (linkUri.startsWith(spacePrefix)) {
                if (parsed.pathSegments.size > 3) {
                    val shardId = parsed.pathSegments[1]
                    val userId = parsed.pathSegments[2]
                    val linkId = parsed.pathSegments[3]

                    if (NullSafeStrings.isEmptyText(shardId) || NullSafeStrings.isEmptyText(userId) || NullSafeStrings.isEmptyText(linkId)) {
                        throw Exception("Cannot convert space native link to web (invalid segments): $linkUri")
                    }

                    // Only the link id travels on; the web URL takes its shard and user from the
                    // session.
                    return@fromCallable linkId
                } else {
                    throw Exception("Cannot convert space native link to web (too few segments): $linkUri")
                }
            } else {
                throw Exception("Cannot convert space native link to web (invalid link): $linkUri")
            }
        }
            .flatMap { toWebLinkForSpace(it) }
            .subscribeOn(Schedulers.io())
    }

    fun createNativeLink(linkId: String): Single<String> {
        return Single.fromCallable {
            val BS = EvernoteService.getSessionForAccount(account).businessSession
            val uid: Int? = BS?.user?.id
            val shardId: String? = BS?.user?.shardId

            val nativeUri = "$spacePrefix/$uid/$shardId/$linkId"
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "createSpaceNativeLink()::$nativeUri")
            }
            return@fromCallable nativeUri
        }
            .subscribeOn(Schedulers.io())
    }

    fun toWebLinkForSpace(linkId: String): Single<String> {
        return Single.fromCallable {
            val BS = EvernoteService.getSessionForAccount(account).businessSession
            val shardId = BS?.user?.shardId
            val userId = BS?.user?.id
            // A missing session is reported as an error rather than building a URL from null
            // values.
            if (shardId == null || userId == null) {
                throw Exception("Cannot convert space link to web (no business session): $linkId")
            }
            return@fromCallable createWebLink(this, shardId.toString(), userId.toString(), linkId)
        }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Only Evernote, Obnevio or https links are considered; the first path segment must be space
     * with more than three segments.
     */
    fun isSpaceLink(uri: Uri?): Boolean {
        if (uri == null ||
            (
                !uri.toString()
                    .startsWith(ProviderContract.EVERNOTE_SCHEME_URI.toString()) &&
                    !uri.toString().startsWith(ProviderContract.OBNEVIO_SCHEME_URI.toString()) &&
                    !uri.toString().startsWith("https://")
                )
        ) {
            return false
        }

        val segments: List<String>? = uri.pathSegments
        return (segments != null && segments.size > 3 && "space".equals(segments[0], ignoreCase = true))
    }

    /** A space's web share page (host/shard/s.../space/<user>/<link id>). */
    fun isSharePageLink(uri: Uri): Boolean = matchesSpaceWebPattern(uri)

    /** The native link of a space's share page [url]: its last path segment is the link id. */
    fun convert(url: String): Single<String> = createNativeLink(Uri.parse(url).lastPathSegment ?: "")

    fun matchesSpaceWebPattern(uri: Uri?): Boolean {
        // A null uri becomes the text null, which cannot match, so the result is false.
        return uri.toString().matches(spaceUriPattern.toRegex())
    }
}
