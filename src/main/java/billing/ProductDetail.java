/*
 * An immutable pair of product id and price; the constructor accepts the full store listing but
 * keeps only these two fields.
 */
package billing;

/**
 * A product as the store lists it, kept per product id by PurchaseBase and reported to
 * AppsFlyerTracker when its purchase ends: contentId is the product id and revenue its price.
 */
public class ProductDetail {
    public final String contentId;
    /**
     * A double, so prices are not held as exact decimal amounts.
     */
    public final double revenue;

    /**
     * The listing texts (title, description, currency, type, extra) are taken as given and not
     * kept, since nothing reads them.
     */
    public ProductDetail(String contentId, String title, String description, double revenue, String currency, String type, String extra) {
        this.contentId = contentId;
        this.revenue = revenue;
    }
}
