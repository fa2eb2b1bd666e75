package app.servicelevel

import android.util.Log
import app.network.ApiClient
import app.userinfo.UserInfoApi
import com.evernote.util.AppComponents
import com.obnevio.servicelevel.entity.TimeUserInfo
import io.reactivex.schedulers.Schedulers
import logging.Logger2

/**
 * The signed-in user's time-VIP service level (level, expiry, quotas) as the task service reports
 * it; refreshed at start and after a purchase.
 */
class TimeServiceLevelManager {

    companion object {

        /** The user's service level from the last successful refresh, or null. */
        @Volatile
        var userInfo: TimeUserInfo? = null
            private set

        /** Fetches the service level in the background and keeps it when the answer is a success. */
        fun refreshUserInfo() {
            val account = AppComponents.accountManager().account
            if (!account.isLoggedIn) {
                return
            }
            val token = account.info().authToken ?: return
            val retrofit = ApiClient.getInstance().getRetrofit() ?: return
            retrofit.create(UserInfoApi::class.java).fetchUserInfo(token)
                .subscribeOn(Schedulers.io())
                .subscribe({ info ->
                    if (info.success()) {
                        userInfo = info
                    }
                }, { error ->
                    if (Logger2.isLoggable(Log.WARN, null)) {
                        Logger2.log(Log.WARN, null, error, "refreshUserInfo failed")
                    }
                })
        }
    }
}
