/*
 * Reports whether the native camera library is available and, when it is not, sends an exception
 * to the crash reporter.
 */
package app.support;

import com.evernote.android.pagecam.NativeLibrary;
import com.evernote.util.CrashReporter;

public class CameraSupport {

	public static boolean isNativeCameraLoaded() {
		boolean bRet = NativeLibrary.INSTANCE.isAvailable();
		if (!bRet) {
			CrashReporter.reportException(new Exception("Native camera library failed to load!"));
		}
		return bRet;
	}

}
