package app.adapters2;

import android.graphics.drawable.Drawable;

/**
 * Data for one row of the version, split-version and audio lists (VersionsAdapter, VersionPickerAdapter):
 * shortName the name shown, title the line below it, link the version code ("0" a header), icon and
 * banner the row's status and sign-in icons, textColor/iconRes the icon's/progress bar's visibility,
 * backgroundColor the progress, flags the audio row kind. Every field is public and set directly.
 */
public class BookInfo {

    public Drawable icon;

    public int iconRes;

    public String title;

    public String shortName;

    public Drawable banner;

    public String subtitle;

    public String summary;

    public String footer;

    public String link;

    public Boolean enabled;

    public Drawable placeholder;

    public int backgroundColor;

    public int sortOrder;

    public int rowSpan;

    public int textColor;

    public byte flags;

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getShortName() {
        return shortName;
    }
}
