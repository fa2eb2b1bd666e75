package j7;

/**
 * How many clients (the camera screens of the ":camera" process) are bound to the app's camera
 * service: clientBound() when one binds, clientUnbound() when it unbinds.
 */
public final class CameraClientCount {
    private static int boundClients;

    private CameraClientCount() {
    }

    public static synchronized void clientBound() {
        boundClients++;
    }

    public static synchronized void clientUnbound() {
        if (boundClients > 0) {
            boundClients--;
        }
    }
}
