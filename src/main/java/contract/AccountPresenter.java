package contract;

/**
 * Marks the presenter of the account check screen of account expunging (VerifyAccountFragment); the two sides cast to the concrete class to call each other.
 */
public interface AccountPresenter {
}
