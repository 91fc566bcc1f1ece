/*
 * Callback receiving an ObservableScrollView's new and previous scroll offsets.
 */
package app.adapters2;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ObservableScrollView;

public interface ScrollListener {
    void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
