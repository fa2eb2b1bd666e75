/*
 * Sets up logging each time a process starts by fetching the log manager provider from the service
 * locator and calling setup on its log manager.
 */
package com.evernote.android.log

import android.content.Context
import app.logging.LogManagerProvider
import services.ServiceLocator
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.ProcessType

class LogSetupReceiver : ProcessStartedReceiver() {

    override fun onProcessStarted(context: Context, processType: ProcessType) {
        ServiceLocator.get(context, LogManagerProvider::class.java)
            .getLogManager().setup()
    }
}
