// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd (not served here): no ad can be
// served, so every load is reported to the listener as failed (no fill) on the main looper,
// and show() has nothing to play.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    // The error code the ads SDK uses when no ad is available to fill a request.
    private static final int ERROR_CODE_NO_FILL = 3;

    private RewardedVideoAdListener listener;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener current at delivery time gets the answer.
                if (listener != null)
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
        // No ad is ever loaded here, so there is nothing to show.
    }
}
