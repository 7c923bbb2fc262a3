// Stand-in for the Google Play Billing library's PurchasesUpdatedListener (not served here):
// told the outcome of a billing flow; purchases is null when nothing was bought.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
