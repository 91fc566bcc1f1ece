package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Helper class used to handle resource calls.
 */
public final class ResourceHelper {

    /**
     * Wrapper for {@link ContextCompat#getColorStateList(Context, int)}.
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        // ContextCompat picks the platform call that fits the running API level, so callers need
        // no version checks of their own.
        return ContextCompat.getColorStateList(context, id);
    }

    /**
     * Loads a drawable through AppCompat's drawable manager.
     */
    public static Drawable getDrawable(Context context, int id) {
        return ResourceManagerInternal.get().getDrawable(context, id);
    }
}
