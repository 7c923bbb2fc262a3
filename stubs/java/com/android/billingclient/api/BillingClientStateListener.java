// Stand-in for the Google Play Billing library's BillingClientStateListener (not served here):
// told when BillingClient setup finishes or the connection drops.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
