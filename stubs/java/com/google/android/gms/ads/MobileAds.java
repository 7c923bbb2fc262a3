// Stand-in for the Google Mobile Ads SDK's MobileAds (not served here): no ad network is
// reachable, so initialization does nothing and rewarded video ads can never be filled.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // Nothing to set up: there is no ad network to contact.
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
