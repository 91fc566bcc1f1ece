/*
 * Supplies the Kotlin standard library's platform hook for recording suppressed exceptions. It
 * calls Throwable.addSuppressed directly on API 19 and above and uses the base behavior otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package compat

import kotlin.internal.PlatformImplementations

open class ThrowableSuppressor : PlatformImplementations() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19))
            cause.addSuppressed(exception)
        else
            super.addSuppressed(cause, exception)
    }

    /**
     * A null SDK level, as on a non-Android JVM, counts as new enough, so addSuppressed is then
     * called directly.
     */
    private fun isSdkAtLeast(level: Int) = SdkVersion.sdkInt == null || SdkVersion.sdkInt >= level

    // Build.VERSION.SDK_INT read by reflection; null when unavailable or not positive
    private object SdkVersion {
        public val sdkInt = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch(ignored: Throwable) {
            null
        }.takeIf { it != null && it > 0 }
    }
}
