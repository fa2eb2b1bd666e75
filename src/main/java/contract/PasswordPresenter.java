package contract;

/**
 * Marks the presenter of the password screen of account expunging (VerifyPasswordFragment); the two sides cast to the concrete class to call each other.
 */
public interface PasswordPresenter {
}
