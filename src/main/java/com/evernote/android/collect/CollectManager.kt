/*
 * Holds the process-wide Collect singleton, which wires together storage, the notifier, the media
 * processor, the image list and a bitmap cache. All of these are built lazily on first use.
 * Construction registers the instance and the job creator with JobManager and schedules the URI
 * job. It also disables the URI receiver, starts cleanup on the IO scheduler, and queues an
 * immediate collect run if the job has never run. Other code reaches the singleton through
 * getOrCreate or requireInstance, and the jobs call back into it for storage, event tracking and
 * scheduling.
 */
package com.evernote.android.collect

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import app.collect.CollectCacheKey
import app.collect.CollectCacheKeyFactory
import app.collect.CollectImage
import app.collect.CollectImageManager
import app.media.screenshot.ScreenshotFilter
import com.evernote.android.bitmap.cache.BitmapCache
import com.evernote.android.bitmap.cache.BitmapCacheManager
import com.evernote.android.collect.util.CacheablePathResolver
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import params.AccountQuery
import com.evernote.android.media.processor.FilePathResolver as DefaultPathResolver
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorWorker2 as SchedulerProvider
import com.evernote.util.AppComponents
import com.evernote.util.CrashReporter
import config.ConfigProvider
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import collect.CollectNotifier as BackwardsScanner
import analytics.CollectEvent

class CollectManager(private val context: Context, val appAdapter: ConfigProvider) {

    private val storageLazy = lazy { CollectStorage(context) }
    val storage: CollectStorage by storageLazy
    /**
     * The notifier shares the same storage instance, so the flags it reads match the ones
     * CollectImagesJob writes.
     */
    private val backwardsScannerLazy = lazy {
        val backwardsScanner = BackwardsScanner(context, appAdapter, storage)
        backwardsScanner
    }
    val backwardsScanner: BackwardsScanner by backwardsScannerLazy

    private val mediaProcessorLazy = lazy {
        val pathResolver = CacheablePathResolver(DefaultPathResolver(context))
        // imageDir is read from storage when the processor is first used, so creating the
        // processor also forces storage to be created.
        MediaProcessor(
            context = context,
            imageDir = storage.getStorageDir(),
            pathResolver = pathResolver,
            schedulerProvider = SchedulerProvider,
            screenshotDetector = ScreenshotFilter(pathResolver)
        )
    }

    val mediaProcessor: MediaProcessor by mediaProcessorLazy

    /**
     * Both Rx calls are subscribed without waiting, so clear() can return before the store is
     * emptied and the image list is reloaded.
     */
    fun clear() {
        val logger = Logger2.instance
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "Clear collect manager")
        }
        mediaProcessor.clearStore().subscribe()
        storage.clearStorage()
        bitmapCache.evictAll()
        imageList.reloadImages().subscribe()
    }

    private val imageListLazy = lazy {
        val mgr = mediaProcessor
        // blockingGet blocks the calling thread on first access to imageList until the persisted
        // items are loaded.
        val allPersistedItems = mgr.observeItems().blockingGet()
        CollectImageManager(context, mediaProcessor, allPersistedItems, storage)
    }

    val imageList: CollectImageManager by imageListLazy

    private val bitmapCacheLazy = lazy {
        // Any cache already registered under the same id is removed first, so the builder below
        // always registers a new one.
        BitmapCacheManager.getInstance().also {
            it.removeCache(8294)
        }.newBuilder(8294, CollectCacheKeyFactory())
            .setSimulateDelay(false)
            .setReuseEnabled(false)
            .build()
    }

    val bitmapCache: BitmapCache<CollectCacheKey, CollectImage> by bitmapCacheLazy

    init {
        // instance is assigned here rather than in getOrCreate, so any construction, even outside
        // getOrCreate, replaces the singleton.
        instance = this

        JobManager.create(context).addJobCreator(
            CollectJobCreator()
        )
        CollectImageUriJob.scheduleJob(context)

        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, CollectImageUriReceiver::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        Completable.fromAction(CleanUpJobScheduler).subscribeOn(Schedulers.io()).subscribe()

        // A run count of zero means Collect has never run, so a first pass with no URIs is queued
        // right away.
        if (storage.getJobRunCount() == 0) {
            scheduleCollect(CollectType.IMMEDIATELY, emptyList())
        }
        val logger = Logger2.instance
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "Create manager")
        }
    }

    /**
     * The note is not created here. The request is queued as a job tagged ENOperationJob that runs
     * after 1 ms, with the image's content URI and description in its extras.
     */
    fun createNoteFromImage(context: Context, image: CollectImage, returnResultTo: Intent?) {
        val resultUri = CollectContentProvider.buildUri(image)
        val title = image.description

        val createNoteExtras = AccountQuery()
        createNoteExtras.putString("EXTRA_ACTION", "com.obnevio.action.CREATE_NEW_NOTE.bg.V2")
        createNoteExtras.putBoolean("FROM_THIRD_PARTY_APP", false)
        createNoteExtras.putString(Intent.EXTRA_TITLE, title)
        createNoteExtras.putString(Intent.EXTRA_STREAM, resultUri.toString())
        val accountManager = AppComponents.accountManager()
        val intentAccountManager = AppComponents.accountManager()
        // use the account passed with the intent, else the current one
        accountManager.putAccount(
            createNoteExtras,
            intentAccountManager.getAccountOrDefaultFromIntent(returnResultTo)
        )
        JobRequest.Builder(TAG_OPERATION_JOB)
            .setExtras(createNoteExtras)
            .setExecutionDelay(1)
            .build()
            .schedule()
    }

    fun logError(e: Throwable) {
        CrashReporter.reportException(e)
    }

    fun scheduleCollect(type: CollectType, uris: List<Uri>) {
        CollectImagesJob.scheduleCollectImagesJob(type, uris)
    }

    /**
     * A null label is sent as an empty string, and isDataWarehouseEvent picks which tracker method
     * is called.
     */
    fun trackEvent(event: CollectEvent) {
        if (event.isDataWarehouseEvent) {
            AppComponents.tracker().trackDataWarehouseEvent(event.category, event.action, event.label.orEmpty())
        } else {
            AppComponents.tracker().trackEvent(event.category, event.action, event.label.orEmpty())
        }
    }

    /**
     * "not_required" is tracked only once, while "denied" and "approved" are tracked on every
     * call. Any other string throws IllegalStateException.
     */
    fun updatePermissionState(state: String) {
        when (state) {
            "not_required" -> {
                if (!storage.isStoragePermissionTracked()) {
                    trackEvent(CollectEvent(action = "storage_access", label = state))
                    storage.setStoragePermissionTracked(true)
                }
            }
            "denied", "approved" -> {
                trackEvent(CollectEvent(action = "storage_access", label = state))
                storage.setStoragePermissionTracked(true)
            }
            else -> throw IllegalStateException("Not implemented")
        }
    }

    companion object {
        private const val TAG_OPERATION_JOB = "ENOperationJob"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: CollectManager? = null

        @JvmStatic
        @Synchronized
        fun getOrCreate(context: Context): CollectManager = if (instance == null) {
            val appContext = context.applicationContext
            if (appContext !is ConfigProvider.ConfigListener) {
                throw IllegalStateException("Application class must implement the CollectAppAdapter interface")
            } else {
                CollectManager(appContext, appContext.createAppConfig())
            }
        } else {
            instance!!
        }

        @JvmStatic
        fun requireInstance(): CollectManager {
            if (instance == null) {
                synchronized(CollectManager::class.java) {
                    check(instance != null) { "Call create() first" }
                }
            }
            return instance!!
        }
    }
}
