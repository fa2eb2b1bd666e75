/*
 * Decides whether an uncaught exception can be swallowed or must crash the app. shouldIgnore scans
 * the stack trace and then the cause chain. A frame from an internal package keeps the crash. A
 * frame from an exempt SDK means it is only reported through CrashReporter, and the default
 * handler is skipped. When a kept crash happens while the app is in the background shortly after
 * another one, logs are flushed and the process is killed. Otherwise analytics events are sent,
 * breadcrumbs are flushed and the wrapped default handler runs.
 */
package com.evernote.util.crash

import com.google.android.gms.analytics.CampaignTrackingReceiver as AnalyticsAnchor
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.evernote.util.CrashReporter
import app.composer.ComposerUtils
import app.debuglog.Breadcrumbs
import services.ServiceLocator
import logging.Logger2
import app.logging.LogManagerProvider

open class CrashHandler3(private val defaultHandler: Thread.UncaughtExceptionHandler) : Thread.UncaughtExceptionHandler {

    /**
     * Third-party SDKs whose crashes off the main thread may be swallowed; each entry holds one or
     * more package-name prefixes and a tag used only in log messages.
     */
    private enum class ExemptSdk(val mPackageNames: Array<String>, val mTag: String) {
        GOOGLE_PLAY_SERVICES(arrayOf("com.google.android.gms.internal", "com.google.android.gms.common.api.GoogleApiActivity"), "Google Play Services"),
        FIREBASE("com.google.firebase", "Firebase"),
        TAG_MANAGER(arrayOf(com.google.android.gms.tagmanager.c_2::class.java.`package`?.name!!, "com.google.android.gms.tagmanager"), "Tag Manager"),
        GOOGLE_ANALYTICS(arrayOf(AnalyticsAnchor::class.java.`package`?.name!!, "com.google.analytics"), "Google Analytics"),
        FACEBOOK("com.facebook", "Facebook"),
        DEBUG_PACKAGE(ComposerUtils::class.java.`package`?.name!!, "Package for testing");

        constructor(s: String, tag: String) : this(arrayOf(s), tag)

        /**
         * A plain prefix test, so "com.facebook" also covers subpackages such as
         * "com.facebook.login"; a null class name never matches.
         */
        fun containsClass(pClassName: String?): Boolean {
            if (pClassName == null) {
                return false
            }

            mPackageNames.forEach {
                if (pClassName.startsWith(it)) {
                    return true
                }
            }

            return false
        }

        fun getTag(): String {
            return mTag
        }
    }

    companion object {
        protected val LOG = Logger2.forClass(CrashHandler3::class.java)

        /**
         * Prefixes of packages whose frames mark a crash as the app's own, so any match keeps the
         * crash.
         */
        private val INTERNAL_PACKAGES = arrayOf(
                "com.evernote",
                "com.astuetz",
                "com.commonsware",
                "com.mobeta.android.dslv",
                "viewpagerindicator",
                "de.tavendo.autobahn",
                "org.tagsoup"
        )

        /**
         * Main-thread crashes are never ignored. Otherwise the first decisive frame from the top
         * wins: [com.facebook.A, com.evernote.B] gives true, while [com.evernote.B,
         * com.facebook.A] gives false. A trace with no matching frame defers to its cause, and
         * running out of causes gives false.
         */
        protected fun shouldIgnore(e: Throwable): Boolean {
            return if (DisplayUtils.isMainThread()) {
                LOG.warn("Allowing Exception $e since crashes that happen on the main thread will hang the app if ignored.", null)
                false
            } else {
                // Look for our packages. If we don't find 'em, consider ignoring it
                e.stackTrace?.forEach {
                    val className = it.className
                    for (lPackage in INTERNAL_PACKAGES) {
                        // Allow the exception, if it's from our package
                        if (className?.startsWith(lPackage) == true) {
                            LOG.info("Allow exception since it's from an internal package $lPackage", null)
                            return false
                        }
                    }

                    // Try to find SDK's for the given class name
                    ExemptSdk.values().forEach {
                        if (it.containsClass(className)) {
                            LOG.info("Ignore exception since it's from ${it.getTag()}", null)
                            return true
                        }
                    }
                }

                // Do recursive check on the cause (if any)
                e.cause?.let {
                    shouldIgnore(it)
                } ?: false
            }
        }
    }

    override fun uncaughtException(pThread: Thread, pE: Throwable) {
        val ignore = shouldIgnore(pE)
        LOG.info("Uncaught exception -- checking if we can ignore it: $ignore", pE)
        if (ignore) {
            // Let the CrashReporter handle this exception
            CrashReporter.reportException(pE)
            return
        }
        AppPreferences2.writeLong("LAST_CRASH_TIME", System.currentTimeMillis())
        val appNotVisible = !AppComponents.visibility().isVisible()

        // A visible app always goes on to the default handler, however recent its last crash.
        if (appNotVisible && Evernote.hadRecentCrash(if (AppComponents.features().useShortCrashWindow()) 30000L else 180000L)) {
            // The app is not in the foreground and has crashed within the last 30 sec (or 3 min), so throttle crash reporting
            try {
                LOG.info("Application is not visible and has crashed very recently. Throttle crash reporting.", null)
                ServiceLocator.get(Evernote.getAppContext(), LogManagerProvider::class.java).getLogManager().flush()
            } finally {
                AppComponents.evernoteProcess().kill()
            }
            return
        }

        Tracker.trackEvent("internal_android_exception", "Evernote", "CrashHandler", 0)
        // Each crash is counted once as CrashHandler and once in a type bucket. The is checks
        // match subclasses, so an ArrayIndexOutOfBoundsException lands in
        // IndexOutOfBoundsException.
        when (pE) {
            is NullPointerException -> Tracker.trackEvent("internal_android_exception", "Evernote", "NullPointerException", 0)
            is IndexOutOfBoundsException -> Tracker.trackEvent("internal_android_exception", "Evernote", "IndexOutOfBoundsException", 0)
            is SecurityException -> Tracker.trackEvent("internal_android_exception", "Evernote", "SecurityException", 0)
            is IllegalStateException -> Tracker.trackEvent("internal_android_exception", "Evernote", "IllegalStateException", 0)
            else -> Tracker.trackEvent("internal_android_exception", "Evernote", "OtherException", 0)
        }

        LOG.info("Can't ignore, Notifying parent exception handler", null)

        // Flushed while this handler still has control, before the exception is handed to the
        // default handler.
        Breadcrumbs.flushNow()

        defaultHandler.uncaughtException(pThread, pE)
    }
}
