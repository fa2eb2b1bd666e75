package pagestore;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.evernote.Evernote;

/**
 * Whether this device can keep ink pages: the ink page views draw through an OpenGL ES 2.0
 * surface (eninkcontrol.gl.PageGLSurfaceView), so devices without it keep no ink pages.
 */
public final class PageStoreStatus {

    private static Boolean enabled;

    private PageStoreStatus() {
    }

    /** True when the device reports OpenGL ES 2.0 or newer; checked once per process. */
    public static synchronized boolean isEnabled() {
        if (enabled == null) {
            ActivityManager am = (ActivityManager) Evernote.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
            enabled = info != null && info.reqGlEsVersion >= 0x20000;
        }
        return enabled;
    }
}
