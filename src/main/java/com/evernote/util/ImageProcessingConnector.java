/*
 * Binds to the image processing service and waits for it to connect, returning the connection or
 * null. A rejected bind returns null at once. If the wait is interrupted, the error is logged and
 * reported and the service is unbound before null is returned, so only a returned connection is
 * left bound.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.multishotcamera.ImageProcessingService;

import logging.Logger2;

public class ImageProcessingConnector {

    protected static final Logger2 LOG = new Logger2(ImageProcessingConnector.class.getSimpleName(), null);

    public static ImageProcessingConnection bindImageProcessingService(Context context) {
        ImageProcessingConnection connection = new ImageProcessingConnection();
        Intent intent = new Intent(context, ImageProcessingService.class);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            LOG.error("Error connecting to ImageProcessingService", null);
            return null;
        }

        try {
            connection.waitForService();
        } catch (InterruptedException e) {
            LOG.error("Error waiting for connection to ImageProcessingService", e);
            CrashReporter.reportException(e);
            context.unbindService(connection);
            return null;
        }

        return connection;
    }
}
