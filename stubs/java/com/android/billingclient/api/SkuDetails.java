// Stand-in for the Google Play Billing library's SkuDetails (not served here): a product and its
// store price. There is no store here, so the stand-in BillingClient never returns any.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
