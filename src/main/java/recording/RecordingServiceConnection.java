/*
 * Starts recording through a bound service. When the connection is made, it stores the service on
 * the owning RecordingViewController and calls startInService with the error callback, info
 * callback and size limit captured at construction. When the service disconnects, it clears that
 * reference on the owner.
 */
package recording;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evernote.audio.RecordingService;

class RecordingServiceConnection implements ServiceConnection {

    final RecordingViewController owner;

    final long maxFileSize;
    final Runnable infoCallback;
    final Runnable errorCallback;

    RecordingServiceConnection(RecordingViewController owner, Runnable errorCallback, Runnable infoCallback, long maxFileSize) {
        this.owner = owner;
        this.errorCallback = errorCallback;
        this.infoCallback = infoCallback;
        this.maxFileSize = maxFileSize;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.recordingService = ((RecordingService.RecordingBinder) service).getService();
        owner.startInService(errorCallback, infoCallback, maxFileSize);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.recordingService = null;
    }
}
