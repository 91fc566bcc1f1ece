/*
 * Gives the scrolling child bottom padding equal to the part of the app bar still on screen,
 * keeping a footer reachable as the bar collapses. The app bar is captured on the first dependency
 * change and reused after that, and a change is reported when either the parent behavior or the
 * padding changed.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {
    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() {}

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The app bar's top moves from 0 to minus the scroll range as it collapses, so with a range of
     * 200, a top of -50 gives 150 and a fully collapsed bar gives 0.
     */
    private int computeScrollOffset(AppBarLayout appBarLayout) {
        return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Only the first dependency is kept, and later calls reuse it.
        if (appBarLayout == null) {
            appBarLayout = (AppBarLayout) dependency;
        }
        boolean result = super.onDependentViewChanged(parent, child, dependency);
        int balance = this.computeScrollOffset(appBarLayout);
        // Comparing first skips setPadding and requestLayout on scroll events where the value has
        // not changed.
        boolean needUpdate = balance != child.getPaddingBottom();
        if (needUpdate) {
            // Keep the footer visible by padding the child with the app bar's remaining offset
            child.setPadding(
                    child.getPaddingLeft(),
                    child.getPaddingTop(),
                    child.getPaddingRight(),
                    balance);
            child.requestLayout();
        }
        // Returning true tells CoordinatorLayout that the child's layout changed.
        return result || needUpdate;
    }
}
