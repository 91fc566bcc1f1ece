/*
 * Holds three strings and provides two null-safe checks on them. isValid needs only the second and
 * third strings to be non-empty. isComplete also needs the first.
 */
package app.data;

import android.text.TextUtils;

public final class VersionInfo {

    private static final VersionInfo EMPTY = new VersionInfo("", "", "");

    private final String first;
    private final String second;
    private final String third;

    public VersionInfo(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * A null argument returns false. For example, a VersionInfo built from "", "a" and "b" is
     * valid but not complete.
     */
    public static boolean isValid(VersionInfo versionInfo) {
        if (versionInfo != null && !EMPTY.equals(versionInfo)) {
            return !TextUtils.isEmpty(versionInfo.getThird())
                    && !TextUtils.isEmpty(versionInfo.getSecond());
        } else {
            return false;
        }
    }

    /**
     * Fails if any of the three strings is null or empty, because TextUtils.isEmpty treats both as
     * empty.
     */
    public static boolean isComplete(VersionInfo versionInfo) {
        if (versionInfo != null && !EMPTY.equals(versionInfo)) {
            return !TextUtils.isEmpty(versionInfo.getFirst())
                    && !TextUtils.isEmpty(versionInfo.getThird())
                    && !TextUtils.isEmpty(versionInfo.getSecond());
        } else {
            return false;
        }
    }

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
