// Stand-in for the AdMob mediation adapter class (com.google.android.gms:play-services-ads), named only
// as the key of an ad request's extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
