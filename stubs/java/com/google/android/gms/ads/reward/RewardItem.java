// Stand-in for the Google Mobile Ads SDK's RewardItem (not served here): the reward handed to
// RewardedVideoAdListener.onRewarded. No ad is ever shown here, so none is ever made.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
