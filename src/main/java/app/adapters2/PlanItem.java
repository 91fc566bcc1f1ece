/*
 * Mutable data for one reading-plan card, read field by field by PlanAdapter2 and through a few
 * getters.
 */
package app.adapters2;

import android.graphics.drawable.Drawable;

public class PlanItem {
    public String key;
    public String subtitle;
    public Drawable icon;
    public Drawable thumbnail;
    public int count;
    public int rank;
    public String title;
    public String type;
    public String imageName;
    /**
     * Boxed, so it may be null; getAvailable returns it unchanged.
     */
    public Boolean available;
    public boolean started;

     public Boolean getAvailable() {
        return available;
    }

     public String getSubtitle() {
        return subtitle;
    }
    public String getTitle() {
        return title;
    }

    // the note shown and searched for a plan is its subtitle
    public String getNota() {
        return subtitle;
    }
}
