package app.adapters2;

import android.graphics.drawable.Drawable;

/**
 * Data for one book entry. Only icon has a specific drawable type, and every field is public and
 * set directly.
 */
public class BookInfo {

    public LetterTileDrawable icon;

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
