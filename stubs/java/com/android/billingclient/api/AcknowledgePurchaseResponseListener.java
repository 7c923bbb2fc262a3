// Stand-in for the Google Play Billing library's AcknowledgePurchaseResponseListener (not served
// here): told the outcome of acknowledging a purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
