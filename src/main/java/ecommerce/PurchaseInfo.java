/*
 * Holds the totals of one transaction as public final fields, set once by the constructor without
 * checks. toString joins them on one line; for example, revenue 10.5 in EUR with tax 1.0 and
 * shipping 0.0 prints "10.5 EUR, tax 1.0, shipping 0.0" after the id and affiliation.
 */
package ecommerce;

/**
 * A completed purchase (transaction) as reported to analytics.
 */
public final class PurchaseInfo {

  public final String transactionId;
  public final String affiliation;
  public final double revenue;
  public final double tax;
  public final double shipping;
  public final String currency;

  public PurchaseInfo(String transactionId, String affiliation, double revenue, double tax,
      double shipping, String currency) {
    this.transactionId = transactionId;
    this.affiliation = affiliation;
    this.revenue = revenue;
    this.tax = tax;
    this.shipping = shipping;
    this.currency = currency;
  }

  @Override
  public String toString() {
    return "PurchaseInfo{" + transactionId + ", " + affiliation + ", " + revenue + " " + currency
        + ", tax " + tax + ", shipping " + shipping + "}";
  }
}
