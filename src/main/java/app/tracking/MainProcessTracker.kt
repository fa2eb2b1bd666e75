/*
 * Base class for senders of TrackingEvent; constructing one for any process other than MAIN throws
 * IllegalArgumentException.
 */
package app.tracking

import app.event.AbstractEventSender
import com.evernote.android.arch.appstart.ProcessType

abstract class MainProcessTracker(processType: ProcessType) : AbstractEventSender<MainProcessTracker, TrackingEvent>() {
    init {
        require(processType == ProcessType.MAIN) {
            "Tracking is only allowed in the main process"
        }
    }

}
