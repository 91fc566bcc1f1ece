package appbase

import android.app.Application

/**
 * Base of the app's Application class. Everything the app needs at start is done by
 * YourApplication itself.
 */
open class BaseApplication : Application()
