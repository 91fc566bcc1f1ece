/*
 * Hooks onScrollChanged to pass every scroll position change to one optional ScrollListener,
 * together with the view itself. Because the callback also fires on programmatic scrollTo calls,
 * moving the view from outside reaches the listener too.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.adapters2.ScrollListener;

/** A ScrollView that reports its scrolling, and can be moved to a position from outside (split view). */
public class ObservableScrollView extends ScrollView {

    /**
     * This field holds at most one listener, and it may stay null; each new set replaces the
     * previous one.
     */
    private ScrollListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first so the view's state is updated before the listener is told of
        // the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrolled(this, x, y, oldx, oldy);
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // This override only delegates, so over-scroll behaves exactly as in ScrollView.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
