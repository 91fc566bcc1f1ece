/*
 * Shows an AdMob app open ad whenever the whole app comes back to the foreground, and sets up
 * notification channels and process-wide settings at startup. onCreate must run first: it loads
 * the "Options" preferences, registers this object for activity callbacks, adds a process
 * lifecycle observer, creates the ad manager and reads the "openadsbool" remote config flag.
 * onActivityStarted records the activity on screen. The process observer's onStart and onResume
 * then decide whether to show an ad on it. The inner ad manager keeps at most one loaded ad for
 * under four hours, and loads a new one after each show, dismissal or failure.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import appbase.BaseApplication

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.android.play.core.splitcompat.SplitCompat
import androidx.multidex.MultiDex

import java.util.Date

/**
 * The process observer actually registered is the defaultLifecycleObserver field, not this
 * instance, even though the class implements LifecycleObserver.
 */
class YourApplication : BaseApplication(), Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Assigned in onCreate; onActivityStarted reads it without a check, so it must be set before
     * the first activity starts.
     */
    private lateinit var appOpenAdManager: AppOpenAdManager
    /**
     * The last started activity, which is the one an ad is shown on. It is not replaced while an
     * ad is showing, so the ad's own full-screen activity never becomes the target.
     */
    private var currentActivity: Activity? = null
    /**
     * Null until onCreate; reads through it fall back to false.
     */
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Re-read from the "compra_noads" preference on every foreground resume, so a change applies
     * the next time the app comes back.
     */
    private var noAdsPurchased = false
    /**
     * Stays false if the remote config read in onCreate throws.
     */
    private var openAdsEnabled = false

    /**
     * Called when the ad flow ends: at once when no ad is ready, or after the ad is dismissed or
     * fails to show. It is not called when an ad is already showing or when the activity is
     * excluded.
     */
    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    /**
     * Inner so it can call the application's getString. isLoadingAd stops parallel loads,
     * appOpenAd holds the single cached ad, and isShowingAd stops a second show from starting.
     */
    private inner class AppOpenAdManager {
        private var appOpenAd: AppOpenAd? = null
        private var isLoadingAd = false
        var isShowingAd = false
        /**
         * Epoch milliseconds of the last successful load. It is only read while appOpenAd is
         * non-null, so its initial 0 does not matter.
         */
        private var loadTime: Long = 0

        // Check if ad exists and can be shown.
        private val isAdAvailable: Boolean
            get() = appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)

        /**
         * Starts an asynchronous load; the result arrives only through the callback. A failure
         * just clears isLoadingAd, so the next call to loadAd retries.
         */
        fun loadAd(context: Context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable) {
                return
            }
            isLoadingAd = true
            val request = AdRequest.Builder().build()

            // The ad unit id comes from a string resource, so each build can point at its own
            // unit.
            AppOpenAd.load(
                context, getString(R.string.admobOpenAdID), request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        isLoadingAd = false
                        // Timestamp checked by isAdAvailable to expire the cached ad.
                        loadTime = Date().time

                        Log.d("MyApplication", "onAdLoaded.")
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isLoadingAd = false
                    }
                }
            )
        }

        /**
         * Loaded at time t and checked at t + 3h59m: 14,340,000 < 3,600,000 × 4 = 14,400,000, so
         * the ad is still valid. At exactly four hours the check fails and the ad counts as
         * unavailable.
         */
        private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            val dateDifference = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        /**
         * Convenience overload that passes a listener which does nothing.
         */
        fun showAdIfAvailable(activity: Activity) {
            showAdIfAvailable(
                activity,
                object : OnShowAdCompleteListener {
                    override fun onShowAdComplete() {
                    }
                }
            )
        }

        /**
         * Checks run in this order: already showing, then not available, then excluded activity.
         * Only a valid cached ad on an allowed activity gets to show().
         */
        fun showAdIfAvailable(
            activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener
        ) {
            if (isShowingAd) {
                Log.d("MyApplication", "The app open ad is already showing.")
                return
            }

            // Reports completion at once and starts a load, so a later foreground can show it.
            // loadAd returns early if a load is already running.
            if (!isAdAvailable) {
                Log.d("MyApplication", "The app open ad is not ready yet.")
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
                return
            }

            Log.d("MyApplication", "Will show ad.")
            Log.d("MyApplication", "Will show ad on Activity " + activity.localClassName)

            val thisActivityName = activity.localClassName

            // A substring match on the local class name. A match returns without calling the
            // listener and without loading.
            if (thisActivityName.contains("ContactActivity")) {
                Log.d("MyApplication", "We cannot show ad on this Activity")
                return
            }

            // The callback is attached before show() so the dismissal and failure events reach it.
            appOpenAd?.setFullScreenContentCallback(
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Each ad is used only once. Clearing it makes isAdAvailable false, so the
                        // loadAd call below does not return early.
                        appOpenAd = null
                        isShowingAd = false
                        Log.d("MyApplication", "onAdDismissedFullScreenContent.")
                        onShowAdCompleteListener.onShowAdComplete()
                        loadAd(activity)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        appOpenAd = null
                        isShowingAd = false
                        Log.d(
                            "MyApplication",
                            "onAdFailedToShowFullScreenContent: " + adError.message
                        )
                        onShowAdCompleteListener.onShowAdComplete()
                        loadAd(activity)
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("MyApplication", "onAdShowedFullScreenContent.")
                    }
                }
            )
            // Set before show() so that re-entrant calls return early and onActivityStarted
            // ignores the ad's activity.
            isShowingAd = true
            appOpenAd?.show(activity)
        }
    }

    /** ActivityLifecycleCallback methods.  */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    /**
     * Keeps currentActivity on the app's own screen instead of the ad activity launched over it.
     */
    override fun onActivityStarted(activity: Activity) {
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground.  */
    private val defaultLifecycleObserver = object : DefaultLifecycleObserver {
        // onStart sets this and onResume clears it. An ad is therefore only considered on the
        // first resume after the process starts, not on resumes that follow a pause without a
        // stop.
        private var started = false

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            if (started) {
                // onResume via Start
                Log.d("MyApplication", "onResume via Start")
                // Read fresh on each foreground resume instead of cached from startup.
                noAdsPurchased = sharedPreferences?.getBoolean("compra_noads", false) ?: false
                if (!noAdsPurchased && openAdsEnabled) {
                    if (currentActivity != null) {
                        // Show the ad (if available) when the app moves to foreground.

                        if (currentActivity!!.intent.extras == null && currentActivity!!.intent.data == null) {
                            // Reached only when the activity's intent carries no extras and no
                            // data URI, so screens opened with arguments are not covered by an ad.
                            appOpenAdManager.showAdIfAvailable(currentActivity!!)
                        }
                    }
                }
            }
            // Cleared on every resume, whether or not an ad was considered.
            started = false
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            Log.d("MyApplication", "onStart")
            started = true
        }
    }

    /**
     * On API 26 and later, creates seven channels: verseday, plano, domingo, data, news, blog and
     * audio. Notifications must be posted with these exact ids. Running this on every start is
     * harmless, because the system keeps the user's settings for a channel that already exists.
     * Any exception stops the rest silently, leaving the channels made before it in place.
     */
    private fun createNotificationChannels() {
        try {
            // Create Channel IDs
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                // Verse of the day
                val channelId = "verseday"
                val channelName: CharSequence = getString(R.string.tit_verseday)
                var importance = NotificationManager.IMPORTANCE_HIGH
                var mChannel = NotificationChannel(channelId, channelName, importance)
                // Configure the notification channel.
                mChannel.enableLights(true)
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.lightColor = Color.RED
                mChannel.enableVibration(true)
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                notificationManager.createNotificationChannel(mChannel)

                // Create channel to show plan downloads notifications
                val planChannelId = "plano"
                val planChannelName: CharSequence = getString(R.string.txtBiblePlans)
                importance = NotificationManager.IMPORTANCE_HIGH

                mChannel = NotificationChannel(planChannelId, planChannelName, importance)
                // Configure the notification channel.
                mChannel.enableLights(true)
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.lightColor = Color.RED
                mChannel.enableVibration(true)
                // Only the plan channel uses private lock-screen visibility; all the others are
                // public.
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
                notificationManager.createNotificationChannel(mChannel)

                // Create channel to show Sunday school downloads notifications
                val domingoCannelId = "domingo"
                val domingoChannelName: CharSequence = getString(R.string.txt_sunday_school)
                importance = NotificationManager.IMPORTANCE_HIGH

                mChannel = NotificationChannel(domingoCannelId, domingoChannelName, importance)
                // Configure the notification channel.
                mChannel.enableLights(true)
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.lightColor = Color.RED
                mChannel.enableVibration(true)
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                notificationManager.createNotificationChannel(mChannel)

                // Create channel to show data downloads notifications
                val dataCannelId = "data"
                val dataChannelName: CharSequence = getString(R.string.txt_data)
                importance = NotificationManager.IMPORTANCE_HIGH

                mChannel = NotificationChannel(dataCannelId, dataChannelName, importance)
                // Configure the notification channel.
                mChannel.enableLights(true)
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.lightColor = Color.RED
                mChannel.enableVibration(true)
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                notificationManager.createNotificationChannel(mChannel)

                // News
                val newChannelId = "news"
                val newChannelName: CharSequence = getString(R.string.txt_news)
                importance = NotificationManager.IMPORTANCE_HIGH

                mChannel = NotificationChannel(newChannelId, newChannelName, importance)
                // Configure the notification channel.
                mChannel.enableLights(true)
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.lightColor = Color.RED
                mChannel.enableVibration(true)
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                notificationManager.createNotificationChannel(mChannel)

                // Blog
                val blogChannelId = "blog"
                val blogChannelName: CharSequence = getString(R.string.txt_blog)
                importance = NotificationManager.IMPORTANCE_HIGH

                mChannel = NotificationChannel(blogChannelId, blogChannelName, importance)
                // Configure the notification channel.
                mChannel.enableLights(true)
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.lightColor = Color.RED
                mChannel.enableVibration(true)
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                notificationManager.createNotificationChannel(mChannel)

                // Audio player service
                val audioChannelId = "audio"
                val audioChannelName: CharSequence = getString(R.string.devo_audio)
                // Low importance with lights and vibration off, so audio notifications make no
                // sound and do not pop up.
                importance = NotificationManager.IMPORTANCE_LOW

                mChannel = NotificationChannel(audioChannelId, audioChannelName, importance)
                // Configure the notification channel.
                mChannel.enableLights(false)
                mChannel.enableVibration(false)
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                notificationManager.createNotificationChannel(mChannel)
            }
        } catch (ex: Exception) {
            // Ignored
        }
    }

    /**
     * Preferences, callbacks, the observer and the ad manager are all set up before any
     * failure-prone step. Each later step is wrapped so an error there cannot stop the app from
     * starting.
     */
    override fun onCreate() {
        super.onCreate()

        // "compra_noads" is read from this file.
        sharedPreferences =
            this.getSharedPreferences("Options", MODE_PRIVATE)

        registerActivityLifecycleCallbacks(this)

        ProcessLifecycleOwner.get().lifecycle.addObserver(this.defaultLifecycleObserver)

        // Created before any activity can start, so onActivityStarted never sees the lateinit
        // unset.
        appOpenAdManager = AppOpenAdManager()

        try {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // Returns the last activated value, or false when the key has none. Nothing here
            // fetches or activates, so a value fetched during this run affects only later
            // launches.
            openAdsEnabled = firebaseRemoteConfig.getBoolean("openadsbool")
        } catch (ex: Exception) {
            // Ignored
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28, WebView cannot share its data directory across processes. Secondary
                // processes therefore get a suffix named after the process.
                val processName = Application.getProcessName()
                if (packageName != processName) {
                    WebView.setDataDirectorySuffix(processName)
                }
            }

            // create android channels
            createNotificationChannels()
        } catch (ex: Exception) {
            // Ignored
        } catch (err: Error) {
            // Ignored
        }
    }

    /**
     * Runs before onCreate, so split and multidex classes are loaded before any other code in the
     * app touches them.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        SplitCompat.install(this)
        MultiDex.install(this)
    }

    /**
     * Runs once when the class is initialized, before any activity inflates vector drawables from
     * resources.
     */
    companion object {
        init {
            // Enable vector drawables loaded from resources
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
