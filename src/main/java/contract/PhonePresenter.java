package contract;

/**
 * Marks the presenter of the bound-phone check screen of account expunging (VerifyBindedPhoneFragment); the two sides cast to the concrete class to call each other.
 */
public interface PhonePresenter {
}
