package contract;

/**
 * Marks the password screen of account expunging, as its presenter sees it; the two sides cast to the concrete class to call each other.
 */
public interface PasswordView {
}
