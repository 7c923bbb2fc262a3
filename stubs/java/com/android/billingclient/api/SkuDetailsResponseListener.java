// Stand-in for the Google Play Billing library's SkuDetailsResponseListener (not served here):
// told the products found by a SkuDetails query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
