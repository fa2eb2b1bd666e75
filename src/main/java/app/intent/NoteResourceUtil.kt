/*
 * Holds Intent and content helpers that resolve a note's source string and classify note content
 * types.
 */
package app.intent

import android.content.Intent
import com.evernote.client.BaseAccount
import content.ContentClass
import snote.SNoteConstants
import io.reactivex.internal.operators.single.SingleCreate
import notes.NoteIntent
import io.reactivex.plugins.RxJavaPlugins as ErrorHandlers
import java.util.concurrent.TimeUnit

/**
 * get source from Intent
 */
fun Intent?.extractSource(account: BaseAccount): String {
    // Blocks the caller for up to one second. A timeout or error yields an empty string, and a
    // null intent never signals, so it also ends in an empty string after the timeout.
    return ErrorHandlers.onAssembly(SingleCreate<String> {
        if (this == null) return@SingleCreate
        var source = getStringExtra("SOURCE")
        // A SOURCE extra equal to the constant is returned at once, with no note store lookup.
        if (source == SNoteConstants.SOURCE_VALUE) {
            it.onSuccess(source!!)
            return@SingleCreate
        }
        // Any failure in the intent parsing or store lookup is swallowed, and the value from the
        // intent's extra is kept.
        runCatching {
            if (!source.isSuperNote()) {
                val isLinked = NoteIntent.of(this).isLinked
                source = account.noteStore.getNoteSource(NoteIntent.of(this).noteGuid, isLinked)
            }
        }
        it.onSuccess(source ?: "")
    }).timeout(1, TimeUnit.SECONDS).onErrorReturnItem("").blockingGet()
}

/**
 * Matches the value case-insensitively against the super-note content class value or a second
 * literal; a null value gives false.
 */
fun String?.isSuperNote(): Boolean {
    return this?.equals(ContentClass.SUPER_NOTE.value(), true) == true || this?.equals(
        "obnevio.peso",
        true
    ) == true
}

val ContentClass.isRteNote: Boolean get() = this == ContentClass.RTE_NOTE
