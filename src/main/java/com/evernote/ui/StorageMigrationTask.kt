package com.evernote.ui

import android.content.Context
import android.widget.Toast
import com.evernote.client.StorageMigrationJob
import com.evernote.util.ToastUtils

/**
 * Applies a storage-migration test scenario picked on the test screen, off the main thread:
 * the migration job takes the new scenario (and re-reads its messages), and the user is told the
 * change from the old one.
 */
class StorageMigrationTask(
    private val context: Context,
    private val newScenario: Int,
    private val oldScenario: Int
) : Thread("StorageMigrationTask") {

    override fun run() {
        StorageMigrationJob.updateTestScenario2(newScenario)
        ToastUtils.showText("Storage scenario $oldScenario -> $newScenario", Toast.LENGTH_SHORT)
    }
}
