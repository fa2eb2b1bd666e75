// Stand-in for Google Cloud Messaging (play-services-gcm, not served by Maven Central): this build
// has no push service, so registering fails the way GCM does when the service is unreachable.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Asks for a registration id for the senders; there is no push service to give one. */
    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /** Stops push delivery to this device; nothing is registered, so there is nothing to stop. */
    public void unregister() throws IOException {
    }
}
