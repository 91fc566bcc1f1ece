/*
 * Opens the news screen and checks that its pager starts on the first story, titled with the first
 * entry of story_titles. It also checks that that page's ulButton moves the pager to the next
 * story.
 */
package com.pelnevio.bibleoffline_pt_ra.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.news.NewsActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;

@RunWith(HostRunner.class)
public class NewsTest {
    @Test
    public void storiesPageForwardFromTheFirst() {
        // as on a device, Picasso's provider starts with the app
        Robolectric.setupContentProvider(PicassoProvider.class);
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Idling lets the pager create and lay out its first page before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.container);
        TextView title = pager.getChildAt(0).findViewById(R.id.title);
        assertEquals(activity.getResources().getStringArray(R.array.story_titles)[0], title.getText().toString());

        pager.getChildAt(0).findViewById(R.id.ulButton).performClick();
        // Item 1 is the second story, one step forward from item 0.
        assertEquals(1, pager.getCurrentItem());
    }
}
