/*
 * Opens the podcast links screen and lays out its list at a fixed size. It then checks the row
 * count, and that tapping the first row starts a chooser wrapping a view intent for that service's
 * page.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.podcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The podcast links screen: one row per podcast_names entry, a tap opens that service's page. */
@RunWith(HostRunner.class)
public class PodcastActivityTest {
    @Test
    public void rowsListTheServicesAndATapOpensItsLink() {
        PodcastActivity a = Robolectric.buildActivity(PodcastActivity.class).setup().visible().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // EXACTLY specs give the list a real 1080x1920 size, so layout binds holders for the
        // visible rows and position 0 can be fetched.
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals(4, rv.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        row.itemView.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser carries the view intent in EXTRA_INTENT. Its data string is the page link
        // the row opens.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://open.spotify.com/show/1oPpsdhC8TKSyBH9VDD0uM", view.getDataString());
    }
}
