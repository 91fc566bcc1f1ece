/*
 * Adds the same pixel gap on all four sides of every item in a RecyclerView, either from a given
 * pixel count or from a dimension resource.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(Context context, int id) {
        // getDimensionPixelSize converts the dimension resource to whole pixels, rounding it,
        // before the gap is stored.
        this(context.getResources().getDimensionPixelSize(id));
    }

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every side gets the full spacing, so two neighboring items end up 2 × spacing apart. For
        // example, 8 px gives a 16 px gap between items and 8 px at the list edges.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
