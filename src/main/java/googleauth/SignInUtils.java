package googleauth;

/**
 * Google sign-in constants of the landing screens. {@link #MODE} names how the sign-in result
 * reaches the app: as extras ("googleSignInStatus", "googleSignInAccount") of the intent the
 * Play Services sign-in activity returns, which LandingActivityV7.handleGoogleSignInResult reads.
 */
public final class SignInUtils {
    /** The sign-in result is read from the returned intent's extras. */
    public static final int MODE_RESULT_INTENT = 1;

    /** The mode the app signs in with. */
    public static final int MODE = MODE_RESULT_INTENT;

    private SignInUtils() {
    }
}
