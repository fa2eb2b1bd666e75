/*
 * Receives the EmailCheckResult of an identity lookup, delivered by IdentityLookup on the main
 * thread.
 */
package app.login;

import identity.EmailCheckResult;

public interface IdentityCallback {
    void onIdentityResult(EmailCheckResult result);
}
