package com.evernote.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evernote.android.multishotcamera.IImageProcessingService;

import java.util.concurrent.CountDownLatch;

/**
 * Connection to the image processing service (see {@link ImageProcessingConnector}): callers wait
 * for the service with {@link #waitForService()} and then save rotated copies of photos through it.
 */
public class ImageProcessingConnection implements ServiceConnection {

    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile IImageProcessingService service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IImageProcessingService.Stub.asInterface(binder);
        connected.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    /** Blocks until the service is connected. */
    public void waitForService() throws InterruptedException {
        connected.await();
    }

    /**
     * Writes the image at sourceUri, turned by rotation degrees, as a JPEG to targetPath; false
     * when the service is gone or could not process it.
     */
    public boolean savePhoto(String sourceUri, String targetPath, int rotation) throws RemoteException {
        IImageProcessingService current = service;
        return current != null && current.savePhotoNative(sourceUri, targetPath, rotation, false, false);
    }
}
