/*
 * Adapts the router's dialog to an activity callback, so the dialog can be shown once an activity
 * is supplied.
 */
package app.subapp.route

import android.app.Activity
import com.obnevio.subapp.SubAppRouter.ActivityCallback
import com.obnevio.subapp.model.SubAppInfo

class SubAppDialogCallback(private val router: SubAppRouter, private val subAppInfo: SubAppInfo?) :
        ActivityCallback {
    override fun onActivity(activity: Activity) {
        router.showDialog(activity, subAppInfo)
    }
}
