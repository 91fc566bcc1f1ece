package app.helper

import android.app.Activity
import android.content.Context
import android.util.Log
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdHelper(private val context: Context) {

    /**
     * This is null until a load succeeds, and it is set back to null once the ad is shown.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Each call starts a new load, and the latest successful load replaces the stored ad.
     */
    fun loadAd() {
        RewardedAd.load(
            context,
            context.getString(R.string.bible_reader_rewarded_interstitial_ad_unit_id),
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d("RewardedAd", "Ad was loaded.")
                    this@RewardedAdHelper.rewardedAd = rewardedAd
                }

                // On a failed load, any previously stored ad is kept.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("RewardedAd", "Ad failed to load: $adError")
                }
            })
    }

    /**
     * Mostra o anúncio para o usuário.
     * @param activity A Activity atual, necessária para o showAd.
     * @param onUserEarnedReward Um callback (função lambda) que será executado
     * quando o usuário ganhar a recompensa.
     */
    fun showAd(activity: Activity, onUserEarnedReward: (amount: Int) -> Unit) {
        Log.d("RewardedAd", "Entrei no showAd")
        // With no loaded ad, showAd does nothing and the callback never runs.
        rewardedAd?.let {
            // An ad shows only once, so it is dropped as it shows, even when closed early, and
            // the next one loads.
            rewardedAd = null
            // The callback fires only when a reward is earned.
            it.show(activity) { rewardItem ->
                // Quando o usuário ganha a recompensa, a função lambda é chamada
                onUserEarnedReward(rewardItem.amount)
            }
            loadAd()
        }
    }
}
