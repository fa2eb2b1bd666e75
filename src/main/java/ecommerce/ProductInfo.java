/*
 * Holds one purchased item as public final fields, set once by the constructor with no checks, so
 * any string may be null. toString puts them on one line; for example, price 4.99, currency USD
 * and quantity 2 print as "4.99 USD x2" after the id, name, sku and category.
 */
package ecommerce;

/**
 * One item of a purchase as reported to analytics.
 */
public final class ProductInfo {

  public final String transactionId;
  public final String name;
  public final String sku;
  public final String category;
  public final double price;
  public final long quantity;
  public final String currency;

  public ProductInfo(String transactionId, String name, String sku, String category, double price,
      long quantity, String currency) {
    this.transactionId = transactionId;
    this.name = name;
    this.sku = sku;
    this.category = category;
    this.price = price;
    this.quantity = quantity;
    this.currency = currency;
  }

  @Override
  public String toString() {
    return "ProductInfo{" + transactionId + ", " + name + ", " + sku + ", " + category + ", "
        + price + " " + currency + " x" + quantity + "}";
  }
}
