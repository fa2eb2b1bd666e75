package com.evernote.messages

import android.os.AsyncTask
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.common.util.AppInstaller
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppComponents
import com.evernote.util.CrashReporter
import com.evernote.util.GcmSupport
import com.google.android.gms.common.GoogleApiAvailability
import services.ServiceLocator as Components
import errors.ServiceException as UserException
import io.reactivex.internal.operators.completable.CompletableFromRunnable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.google.android.gms.gcm.GoogleCloudMessaging
import logging.Logger2
import userstore.PushRegistration
import java.io.IOException

/**
 * Manages the GCM registration of the accounts so that the server can send push messages to this device.
 */
open class EvernoteGCM(
        private val firebaseManager: PlayServicesChecker
) {

    private val accountLock = Any()
    protected val registrationLock = Any()
    /**
     * -3 means not checked yet. The other values seen here are 0 (usable), -1 (not usable, final
     * until unregister resets to -3), -2 (check failed before a result was stored) and a
     * user-resolvable Play Services code, which is checked again later.
     */
    private var playServicesStatus: Int = -3

    /**
     * Returns true if Google Play Services can be used, checking them first if their status is not known yet.
     */
    val isGcmAvailable: Boolean
        @Synchronized get() {
            // A status of -3 triggers a real check, which may also register accounts or refresh
            // the WebSocket service as a side effect.
            return if (playServicesStatus == -3) {
                checkPlayServices() == 0
            } else playServicesStatus == 0
        }

    /**
     * Registers all accounts to Google GCM which is necessary before registering with
     * Evernote's servers and having our servers send Google push messages to us.
     */
    @Synchronized
    fun initialize() {
        var atLeastOneAccountNeedsRegistration = false
        for (account in AppComponents.accountManager().getAccounts()) {
            // The loop keeps calling needsRegistration after the flag is set, so every account is
            // still visited; only the result is combined.
            if (atLeastOneAccountNeedsRegistration || needsRegistration(account)) {
                atLeastOneAccountNeedsRegistration = true
            }
        }

        // Nothing is checked with Play Services when every account already holds a current id,
        // matching server id and shared secret.
        if (!atLeastOneAccountNeedsRegistration) {
            return
        }

        try {

            var status = playServicesStatus
            // A check here can call back into initialize; the lock is reentrant on the same
            // thread, so it does not deadlock.
            if (status == -3) {
                status = checkPlayServices()
            }

            if (status == 0) {
                registerAccounts()
            } else if (status == -1) {
                LOG.info("Google Play not installed on device", null)
            } else if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                LOG.warn("Google Play Services not available, but is user recoverable - code: " + status, null)
            } else {
                LOG.warn("Not sure what went wrong code: " + status, null)
            }
        } catch (e: Exception) {
            LOG.info("Error initializing GCM", e)
        }

    }

    /**
     * Get the registration id for a user.
     *
     * @param account
     * @return the stored registration id, or null if there is none
     */
    fun getRegistrationId(account: BaseAccount): String? {
        val context = Evernote.getAppContext()
        val registeredVersion = AppInstaller.getAppVersionCode(context, AppInstaller.EvernoteApp.EVERNOTE)
        val registrationId = account.info.getGcmRegistrationId(registeredVersion)
        if (TextUtils.isEmpty(registrationId)) {
            LOG.info("Registration not found.", null)
            return null
        }
        return registrationId
    }

    /**
     * Registers the accounts with GCM on a background thread and sends the new ids to the server.
     * Skips accounts that don't need a registration.
     */
    private fun registerAccounts() {
        val task = Runnable {
            // Accounts are walked in iterator order, and one that already has a registration is
            // skipped while later accounts are still handled.
            for (item in AppComponents.accountManager().getAccounts()) {
                val account = item as BaseAccount
                try {
                    // Holding registrationLock keeps the check, the GCM call and the server update
                    // for one account from interleaving with another registration of the same
                    // account.
                    synchronized(registrationLock) {
                        if (!needsRegistration(account)) {
                            return@synchronized
                        }
                        val registered = registerWithGcm(account)
                        if (registered) {
                            val regId = getRegistrationId(account)
                            LOG.debug("Success registering", null)
                            sendRegistrationIdToBackend(account, regId)
                        } else {
                            LOG.debug("Failure registering", null)
                        }
                    }
                } catch (ex: Exception) {
                    LOG.info("Error performing GCM registration tasks", ex)
                }

            }
        }
        RxJavaPlugins.onAssembly(CompletableFromRunnable(task))
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun showPlayServicesDialog(activity: EvernoteFragmentActivity) {
        if (!GcmSupport.isSupported()) return
        // 0 and -1 are final results, so neither a new check nor a dialog is needed.
        if (playServicesStatus == 0 || playServicesStatus == -1) {
            LOG.info("checkPlayServicesFromUI already checked and nothing to do - last code: " + playServicesStatus, null)
            return
        }


        object : AsyncTask<Void, Void, Int>() {
            protected override fun doInBackground(vararg params: Void): Int? {
                return checkPlayServices()
            }

            protected override fun onPostExecute(status: Int?) {
                // -3 means the check never ran, for example because there was no active account,
                // so there is nothing to report yet.
                if (status == 0 || status == -3) {
                    return
                }
                try {
                    if (status == -2 || status == -1) {
                        LOG.warn("Google Play Services not available code: " + status, null)
                    } else if (status == 2 && firebaseManager.shouldPromptUpdate()) {
                        LOG.warn("Google Play Services is available, but update required - code: " + status, null)

                        if (CrashReporter.isEmulator()) {
                            LOG.info("Google Play Services - skip update dialog, is emulator", null)
                            return
                        }

                        // ensure that dialog is not shown more than once.
                        if (dialogShown || activity.isFinishing || activity.mVisibleState != 2) {
                            return
                        }

                        LOG.warn("Showing dialog", null)
                        dialogShown = true
                    } else {
                        LOG.info("Google Play Services not available, but not user recoverable - code: $status", null)
                    }
                } catch (e: Exception) {
                    LOG.info("Error trying to show dialog for Google Play Services update", e)
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Some devices don't have Google Play Services. Checks at runtime whether GCM can be used; if it can, the
     * accounts get registered, otherwise the WebSocket service is refreshed.
     */
    @Synchronized
    protected fun checkPlayServices(): Int {
        // An unsupported platform keeps whatever status is stored, which is -3 on first use.
        if (!GcmSupport.isSupported()) return playServicesStatus

        val context = Evernote.getAppContext()
        synchronized(accountLock) {
            val accountManager = AppComponents.accountManager()
            if (!accountManager.hasActiveAccount()) {
                return playServicesStatus
            }
            // A final status is never checked again; only unregister sets it back to -3.
            if (playServicesStatus == 0 || playServicesStatus == -1) {
                return playServicesStatus
            }
            try {
                playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            } catch (th: Exception) {
                LOG.error("Error checking for Google Play Services, setup WebSocket", th)
            } finally {
                // This runs even when the availability call throws, so the status always ends as 0,
                // -1 or a user-resolvable code after a check.
                finishPlayServicesCheck()
            }
        }

        // This part runs outside accountLock, so initialize can take its own locks without nesting
        // inside this one.
        if (playServicesStatus == 0) {
            initialize()
        } else {
            try {
                EvernoteWebSocketService.refresh(context, AppComponents.accountManager().getAccounts())
            } catch (e: Exception) {
                LOG.warn("Error refreshing WebSocketService", e)
            }
        }
        return playServicesStatus
    }

    /**
     * Marks Google Play Services as unusable (-1) unless the check succeeded or the error is user resolvable.
     */
    private fun finishPlayServicesCheck(): Int {
        // Every non-zero result that is not user resolvable becomes -1. A stored
        // -3 first becomes -2 so the resolvable check gets a real code.
        if (playServicesStatus != 0) {
            if (playServicesStatus == -3) {
                playServicesStatus = -2
            }
            try {
                if (!GoogleApiAvailability.getInstance().isUserResolvableError(playServicesStatus)) {
                    LOG.info("Can't use GCM because status code returned is not user resolvable: " + playServicesStatus, null)
                    playServicesStatus = -1
                } else {
                    LOG.info("Can't use GCM yet, but status code is user resolvable: " + playServicesStatus, null)
                }
            } catch (th: Exception) {
                LOG.error("Error checking whether Google Play is installed", th)
                playServicesStatus = -1
            }

        }
        return playServicesStatus
    }

    /**
     * Checks on various conditions to determine if we need to register with Google who is planning to send us push
     * notifications.
     *
     * @return true if registration is needed
     */
    protected open fun needsRegistration(account: BaseAccount): Boolean {
        val registrationId = getRegistrationId(account)
        // The id is compared per app version, so after an app update getRegistrationId returns
        // null and registration runs again.
        return (TextUtils.isEmpty(registrationId)
                || registrationId != account.info.getGcmRegIdSentToServer()
                || account.info.getGcmSharedSecret() == null)
    }

    /**
     * Calls Google servers to retrieve a registration id that is used by Google to send us push messages.
     *
     * @return true if a registration id was received and stored
     */
    protected open fun registerWithGcm(account: BaseAccount): Boolean {
        val context = Evernote.getAppContext()
        try {
            val gcm = GoogleCloudMessaging.getInstance(context)
            // A failure without an IOException is not caught here; it reaches the caller's catch
            // in registerAccounts.
            val regId = gcm.register(GCM_SENDER_ID)
            if (TextUtils.isEmpty(regId)) {
                LOG.error("Register return empty or null regId", null)
                return false
            } else {
                val registeredVersion = AppInstaller.getAppVersionCode(Evernote.getAppContext(), AppInstaller.EvernoteApp.EVERNOTE)
                LOG.info("Saving regId on app version $registeredVersion", null)
                account.info.setGcmRegistrationId(regId, registeredVersion)
                return true
            }
        } catch (ex: IOException) {
            LOG.error("Failed to register", ex)
            return false
        }

    }

    /**
     * Sends the GCM registration id of this device to our server so that it can send push notifications
     * to this device for the account.
     */
    protected open fun sendRegistrationIdToBackend(account: BaseAccount, registrationId: String?) {

        // This repeats the needsRegistration test so a direct call does not register the device
        // again once the server id matches and a secret exists.
        if (registrationId != null && (registrationId != account.info.getGcmRegIdSentToServer() || account.info.getGcmSharedSecret() == null)) {
            try {
                val evernoteService = EvernoteService.getSession(Evernote.getAppContext(), account.info)
                val binder = PushRegistration()
                binder.setGcmRegistrationId(registrationId)
                val returnedBinder = evernoteService.userStoreClient!!.registerDevice(evernoteService.authenticationToken, binder)
                // The server id is stored only after registerDevice returns, so a failed call
                // leaves the account marked as still needing registration.
                account.info.setGcmRegIdSentToServer(registrationId)
                if (returnedBinder.isSetSharedSecret) {
                    account.info.setGcmSharedSecret(returnedBinder.sharedSecret)
                }
                LOG.info("Successfully sent GCM id to server", null)
            } catch (e: UserException) {
                LOG.error("Error Code: " + e.errorCode + " param: " + e.parameter, null)
            } catch (e: Throwable) {
                LOG.error("sendRegistrationIdToBackend failure", e)
            }

        }
    }

    /**
     * This method is used to force an un-registration of pushing messages.
     *
     */
    fun unregister(account: BaseAccount) {
        val context = Evernote.getAppContext()

        // First, tell the Evernote servers that we want to delete the GCM registration.
        val registeredVersion = AppInstaller.getAppVersionCode(context, AppInstaller.EvernoteApp.EVERNOTE)
        try {
            val evernoteService = EvernoteService.getSession(context, account.info)
            evernoteService.userStoreClient!!.unregisterDevice(evernoteService.authenticationToken)
            // These are cleared only when the server call succeeds; after a failure the local ids
            // remain.
            account.info.setGcmRegistrationId(null, registeredVersion)
            account.info.setGcmSharedSecret(null)
            account.info.setGcmRegIdSentToServer(null)
            LOG.info("Successfully cleared GCM registration from Evernote from server", null)
        } catch (ex: Exception) {
            LOG.error("Failed to unregister GCM with Evernote Server", ex)
        }

        // Only stop GCM itself when no other account is left on this device.
        var foundOtherUsers = false
        for (item in AppComponents.accountManager().getAccounts()) {
            // Any account in the list that is not equal to this one counts, so GCM stays active
            // while another account remains.
            if ((item as BaseAccount) != account) {
                foundOtherUsers = true
            }
        }

        if (!foundOtherUsers) {
            try {
                // Stop receiving push notifications from GCM servers.
                val gcm = GoogleCloudMessaging.getInstance(context)
                gcm.unregister()
                LOG.info("Successfully unregistered with GCM", null)
            } catch (ex: Exception) {
                LOG.error("Failed to unregister GCM", ex)
            }
        }
        // Resetting to -3 makes the next isGcmAvailable or initialize call run a fresh check.
        playServicesStatus = -3
        LOG.info("clearing regId on app version $registeredVersion", null)
    }

    companion object {

        protected val LOG = Logger2(EvernoteGCM::class.java.simpleName, null)

        /**
         * flag to prevent us from pestering the user.
         */
        protected var dialogShown: Boolean = false

        private const val GCM_SENDER_ID = "YOUR_GCM_SENDER_ID"

        @JvmStatic
        @Synchronized
        fun getInstance(): EvernoteGCM {
            val context = Evernote.getAppContext()
            return Components.getComponent(context, EvernoteComponent::class.java).getGcm()
        }
    }
}
