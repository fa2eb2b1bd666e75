package j7;

/**
 * How many clients (the camera screens of the ":camera" process) are bound to the app's camera
 * service: b() when one binds, c() when it unbinds.
 */
public final class a_2 {
    private static int bound;

    private a_2() {
    }

    public static synchronized void b() {
        bound++;
    }

    public static synchronized void c() {
        if (bound > 0) {
            bound--;
        }
    }
}
