/*
 * Purchase state for one user. The initialisers give userId 1, an empty membership type and both
 * flags false until they are overwritten.
 */
package com.obnevio.wallet.request.orders;

import androidx.annotation.Keep;

@Keep
public class UserPurchaseRecord {
    public int userId = 1;
    public String membershipType = "";
    public boolean freeTrial = false;
    public boolean firstDiscount = false;

    public boolean freeTrialAvailable() {
        return freeTrial;
    }
}
