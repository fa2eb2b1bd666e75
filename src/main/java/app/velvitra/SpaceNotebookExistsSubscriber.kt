/*
 * Emits once whether any space notebook matches the given guid, using the store's count on the
 * space_notebook_guid column, and then completes. Any exception from the count is emitted as false
 * rather than as an error.
 */
package app.velvitra

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SpaceNotebookExistsSubscriber internal constructor(
    private val mNotebookGuid: String,
    private val mAccountManager: VelviTraNoteStore
) :
    ObservableOnSubscribe<Boolean> {
    @Throws(Exception::class)
    override fun subscribe(mEmitter: ObservableEmitter<Boolean>) {
        try {
            val count = mAccountManager.count("space_notebook_guid", arrayOf(mNotebookGuid))

            mEmitter.onNext(count > 0)
        } catch (e: Exception) {
            mEmitter.onNext(false)
        }

        mEmitter.onComplete()
    }
}
