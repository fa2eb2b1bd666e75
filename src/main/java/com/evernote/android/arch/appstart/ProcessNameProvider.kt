/*
 * A content provider used only for its onCreate hook: each subclass names its process, and
 * onCreate records it as the process-wide current type and then drives startup. It finds this
 * package's non-exported receivers for the process-started action, orders them by metadata,
 * instantiates them by reflection and calls each with the process type, plus the version callback
 * when the tracker reports an upgrade. The data operations serve nothing.
 */
package com.evernote.android.arch.appstart

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import services.ServiceLocator

abstract class ProcessNameProvider : ContentProvider() {
    abstract fun getProcess(): ProcessType

    /**
     * Query, insert, delete, getType and update all throw UnsupportedOperationException.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        throw UnsupportedOperationException()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun getType(uri: Uri): String? {
        throw UnsupportedOperationException()
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Final so subclasses cannot skip the startup sequence; a second provider reaching this in the
     * same process finds current already set and throws IllegalStateException.
     */
    final override fun onCreate(): Boolean {
        var process =
            if (ProcessType.current == null)
                getProcess().also { process -> ProcessType.current = process }
            else
                throw IllegalStateException("Process name was already set, this shouldn't happen")

        val context = requireNotNull(context)

        process = getProcess()

        // The tracker is fetched once before the loop, so every receiver sees the same upgrade
        // decision.
        val versionCode =
            ServiceLocator.get(context, AppStartComponent::class.java).getVersionCodeProvider()

        // Exported receivers are dropped, and ordering is applied to the full list before the lazy
        // sequence turns names into instances.
        val receivers: Sequence<ProcessStartedReceiver> =
            context.packageManager
                .queryBroadcastReceivers(
                    Intent("com.evernote.action.PROCESS_STARTED").setPackage(context.packageName),
                    PackageManager.GET_META_DATA
                ) // Orders receivers with int metadata "order"
                .mapNotNull { it?.activityInfo }
                .filterNot { it.exported }
                .sortedWith(ActivityOrderComparator())
                .asSequence()
                .map {
                    it.name
                }.map {
                    try {
                        // Needs an accessible no-arg constructor; a class that fails to load or
                        // construct becomes null and is removed by filterIsInstance, as is any
                        // class that is not a ProcessStartedReceiver.
                        Class.forName(it).newInstance()
                    } catch (e: Exception) {
                        null
                    }
                }
                .filterIsInstance<ProcessStartedReceiver>()

        receivers
            .forEach {
                it.onProcessStarted(
                    context = context,
                    processType = process
                )

                // Checked right after each receiver's onProcessStarted, so a receiver gets both
                // calls before the next receiver is invoked.
                if (versionCode.isVersionUpgraded) {
                    it.onProcessStartedWithVersion(
                        context = context,
                        processType = process,
                        versionCodeTracker = versionCode
                    )
                }
            }

        // Returning true reports to the framework that the provider was created.
        return true
    }
}
