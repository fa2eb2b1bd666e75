package providers;

import com.evernote.client.BaseAccount;

/**
 * Stand-in for the purchase provider of the web billing page: the store cannot be reached, so nothing is ever
 * bought through it.
 */
public class WebPurchaseProvider implements PurchaseProvider {

    private final BaseAccount mAccount;

    public WebPurchaseProvider(BaseAccount account) {
        mAccount = account;
    }
}
