package youtube;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The YouTube API key of the app: the manifest meta-data "youtube_api_key" (null when absent). */
public class DeveloperKey {

    public static String getKey(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString("youtube_api_key");
    }
}
