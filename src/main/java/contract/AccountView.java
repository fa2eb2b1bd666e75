package contract;

/**
 * Marks the account check screen of account expunging, as its presenter sees it; the two sides cast to the concrete class to call each other.
 */
public interface AccountView {
}
