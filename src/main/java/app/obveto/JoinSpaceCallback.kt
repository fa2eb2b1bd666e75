/*
 * Handles the reply to a space lookup by scanning the returned spaces for the one whose guid
 * matches spaceGuid. When it is found, the space is synced through the shared SpaceRepository, and
 * a successful sync opens CooperationSpaceDetailActivity for it and requests an account sync. A
 * missing space, a failed lookup and a failed sync each dismiss the ProgressDialogHelper dialog
 * and show a short toast.
 */
package app.obveto

import android.content.Intent
import android.util.Log
import app.callback.ApiCallback
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.util.ToastUtils
import com.obnevio.velvitra.request.SpaceRepository
import com.obnevio.evertask.R
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ErrorHandler

class JoinSpaceCallback(private val spaceGuid: String) : ApiCallback {
    override fun onEvent(vararg anys: Any?) {
        var isSpaceExisted = false
        try {
            // anys[0] must be a SpaceBean. A wrong type or an empty argument list throws before
            // any match, is logged below, and leaves isSpaceExisted false, so the not-exist toast
            // appears. The loop does not stop at a match, so a guid listed twice starts two syncs.
            for (spaceInfo in (anys[0] as SpaceBean).space) {
                if (spaceInfo.guid == spaceGuid) {
                    isSpaceExisted = true
                    // Creates the shared SpaceRepository on first use so the sync call below has
                    // an instance.
                    if (SpaceRepository.instance == null) {
                        synchronized(SpaceRepository::class.java) {
                            SpaceRepository().also { SpaceRepository.instance = it }
                        }
                    }
                    SpaceRepository.instance!!.syncSpace(spaceGuid, object : ApiCallback {

                        override fun onError(exception: ErrorHandler.ApiException?) {
                            ProgressDialogHelper.dismissProgress()
                            ToastUtils.showShortMessage(R.string.co_space_cannot_open)

                        }

                        override fun onEvent(vararg anys: Any?) {
                            ProgressDialogHelper.dismissProgress()

                            // Started from the application context rather than an activity, so
                            // FLAG_ACTIVITY_NEW_TASK is required or startActivity throws.
                            val intent = Intent(Evernote.getEvernoteApplicationContext(), CooperationSpaceDetailActivity::class.java)
                            intent.putExtra("co_space_id", spaceGuid)
                            intent.putExtra("co_space_hide_skittle", "")
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            Evernote.getEvernoteApplicationContext().startActivity(intent)
                            SyncService.requestSync(SyncService.SyncOptions(), "VelviTraMemberRequest.getJoinPermission")
                        }
                    })
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(VelviTraManager.loggerTag, Log.INFO))
                Log.i(VelviTraManager.loggerTag, e.toString())
        }
        // Covers both "no matching guid" and "cast or loop threw before a match".
        if (!isSpaceExisted) {
            ProgressDialogHelper.dismissProgress()
            ToastUtils.showShortMessage(R.string.co_space_not_exist)
        }
    }

    /**
     * A failed lookup gets the same message as a space that is not in the list.
     */
    override fun onError(exception: ErrorHandler.ApiException?) {
        ProgressDialogHelper.dismissProgress()
        ToastUtils.showShortMessage(R.string.co_space_not_exist)
    }
}
