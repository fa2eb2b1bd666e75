package contract;

/**
 * Marks the bound-phone check screen of account expunging, as its presenter sees it; the two sides cast to the concrete class to call each other.
 */
public interface PhoneView {
}
