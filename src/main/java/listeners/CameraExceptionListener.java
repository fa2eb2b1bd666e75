package listeners;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraEventListener;
import com.evernote.android.camera.CameraException;

/**
 * A camera listener that takes over camera errors: while it is active (a positive active count),
 * the controller hands every camera exception to it alone instead of to all listeners.
 */
public interface CameraExceptionListener extends CameraEventListener {

    /** How many screens currently rely on this listener; 0 means it is inactive. */
    int getActiveCount();

    void onCameraException(@NonNull CameraException exception);
}
