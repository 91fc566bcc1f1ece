package compat

import android.content.Context

/**
 * Installs the app's extra code into a context, called from attachBaseContext of the application
 * and of activities. From API 21 on (the app's minSdk) the platform loads every dex file of the
 * APK itself, and the app ships no split modules, so there is nothing left to install.
 */
object ContextInstaller {
    @JvmStatic
    fun install(context: Context) {
    }
}
