package appbase

import android.app.Application

/**
 * Hook run from attachBaseContext, before any content provider or onCreate. On API 21+ (the
 * app's minSdk) the platform has already set the application up, so nothing is left to attach.
 */
object ApplicationSetup {
    @JvmStatic
    fun attach(application: Application) {
    }
}
