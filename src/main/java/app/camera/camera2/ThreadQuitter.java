/*
 * A Runnable that release posts with a delay to end the camera HandlerThread through quitSafely.
 */
package app.camera.camera2;

import android.os.HandlerThread;

class ThreadQuitter implements Runnable
{
	final HandlerThread thread;

	ThreadQuitter(Camera2Proxy outer, HandlerThread thread)
	{
		this.thread = thread;
	}

	@Override
	public void run()
	{
		thread.quitSafely();
	}
}
