// Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing): a purchase receipt.
// The Amazon store cannot be reached here, so the app never receives one (it stays unpaid).
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;
    private final String itemType;
    private final String purchaseToken;
    private final SubscriptionPeriod subscriptionPeriod;

    public Receipt(String sku, String itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod) {
        this.sku = sku;
        this.itemType = itemType;
        this.purchaseToken = purchaseToken;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    @Override
    public String toString() {
        return "Receipt [sku=" + sku + ", itemType=" + itemType + "]";
    }
}
