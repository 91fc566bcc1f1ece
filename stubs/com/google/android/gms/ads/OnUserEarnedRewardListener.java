// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): no ad loads here; reward listener (never called).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
