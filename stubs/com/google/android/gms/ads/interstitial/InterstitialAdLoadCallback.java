// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): no ad loads here; interstitial load callback.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
