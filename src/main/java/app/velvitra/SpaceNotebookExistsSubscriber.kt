package app.velvitra

import tn.u_2
import tn.v_2

class SpaceNotebookExistsSubscriber internal constructor(
    private val mNotebookGuid: String,
    private val mAccountManager: VelviTraNoteStore
) :
    v_2<Boolean?> {
    @Throws(Exception::class)
    override fun subscribe(mEmitter: u_2<Boolean?>) {
        try {
            val count = mAccountManager.account.countHelper()
                .count(mAccountManager.contentUri, "space_notebook_guid", arrayOf(mNotebookGuid))

            // Any row with this notebook guid counts as existing.
            mEmitter.onNext(count > 0)
        } catch (e: Exception) {
            // A failed count is reported as "not found", so the stream never errors.
            mEmitter.onNext(false)
        }

        mEmitter.onComplete()
    }
}
