/*
 * Handles the outcome of the session creation started in startPreview and releases the latch that
 * startPreview waits on. On success it stores the session in the proxy and builds a preview
 * request targeting the preview surface, plus the YUV reader when a frame callback is set; this
 * request becomes the settings' base builder. On configuration failure, on an exception, or when
 * the device is already closed, this callback leaves captureSession unset or clears it, so
 * startPreview throws.
 */
package app.camera.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import logging.Logger2;

import java.util.concurrent.CountDownLatch;

class SessionStateCallback extends CameraCaptureSession.StateCallback
{
	final Camera2Proxy outer;
	final Surface surface;
	final CountDownLatch latch;

	SessionStateCallback(Camera2Proxy outer, Surface surface, CountDownLatch latch)
	{
		this.outer = outer;
		this.surface = surface;
		this.latch = latch;
	}

	@Override
	public void onActive(@NonNull CameraCaptureSession session)
	{
		Logger2.debug("capture session onActive");
	}

	@Override
	public void onClosed(@NonNull CameraCaptureSession session)
	{
		Logger2.debug("capture session onClosed");
	}

	@Override
	public void onConfigureFailed(@NonNull CameraCaptureSession session)
	{
		Logger2.error("configure failed while starting camera preview, %s", session.getClass());
		latch.countDown();
	}

	@Override
	public void onConfigured(@NonNull CameraCaptureSession session)
	{
		try
		{
			Logger2.debug("onConfigured, %s", session.getClass());
			if (outer.cameraDevice != null)
			{
				outer.captureSession = session;
				CaptureRequest.Builder builder = outer.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

				builder.addTarget(surface);

				if (outer.frameCallback != null) builder.addTarget(outer.imageReader.getSurface());

				outer.settings.setBaseBuilder(builder);
			}
			else
			{
				Logger2.error("the camera is already closed");
			}
		}
		catch (Exception e)
		{
			Logger2.ROOT.log(Log.ERROR, null, e, null);
			outer.captureSession = null;
			outer.settings = null;
		}
		finally
		{
			// The latch is counted down on every path through onConfigured, so startPreview does
			// not wait out its timeout.
			latch.countDown();
		}
	}

	@Override
	public void onReady(@NonNull CameraCaptureSession session)
	{
		Logger2.debug("capture session onReady");
	}
}
