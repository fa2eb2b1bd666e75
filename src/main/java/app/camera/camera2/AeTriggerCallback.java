/*
 * Lets takePicture wait for its AE precapture trigger: the trigger capture is sent with this
 * callback while the caller blocks on the latch, and a completed or a failed capture both count it
 * down, so the wait ends either way.
 */
package app.camera.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import logging.Logger2;

import java.util.concurrent.CountDownLatch;

class AeTriggerCallback extends CameraCaptureSession.CaptureCallback
{
	final CountDownLatch latch;

	AeTriggerCallback(Camera2Proxy outer, CountDownLatch lock)
	{
		this.latch = lock;
	}

	@Override
	public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result)
	{
		Logger2.debug("AE trigger success");
		latch.countDown();
	}

	@Override
	public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure)
	{
		Logger2.debug("AE trigger failure");
		latch.countDown();
	}
}
