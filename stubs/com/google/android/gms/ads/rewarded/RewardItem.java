// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): no ad loads here; a reward (never earned).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
