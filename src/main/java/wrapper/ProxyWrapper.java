package wrapper;

import com.evernote.android.camera.CameraDevice2;

/** A camera device that hands its calls on to another one, which can be swapped. */
public interface ProxyWrapper extends CameraDevice2 {

    CameraDevice2 getDelegate();

    void setDelegate(CameraDevice2 delegate);
}
