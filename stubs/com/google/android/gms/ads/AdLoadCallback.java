// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): no ad loads here; load callbacks of the full-screen ads.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** How each full-screen ad's load ends here: with no fill, after the caller returns. */
    public static void reportNoFill(AdLoadCallback<?> callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
