package contract;

/**
 * Marks the presenter of the third-party account screen of account expunging (VerifyUserInfoFragment); the two sides cast to the concrete class to call each other.
 */
public interface ThirdPartyContract {
}
