package contract;

/**
 * Marks the third-party account screen of account expunging, as its presenter sees it; the two sides cast to the concrete class to call each other.
 */
public interface ThirdPartyView {
}
