package providers;

import com.evernote.client.BaseAccount;

/**
 * Stand-in for the purchase provider of the Amazon App Store: the store cannot be reached, so nothing is ever
 * bought through it.
 */
public class AmazonPurchaseProvider implements PurchaseProvider {

    private final BaseAccount mAccount;

    public AmazonPurchaseProvider(BaseAccount account) {
        mAccount = account;
    }
}
